/*
 * Hosts a row of tabs, each backed by a CordovaFragment in a ViewPager and built from
 * TabProvider.getTabs() in onCreate. The tabs list, the fragments list and the TabLayout positions
 * share one index, so index i in each refers to the same tab. currentIndex picks the fragment that
 * permission results, activity results, logging and tracking calls are forwarded to. Intents
 * arriving at creation or through onNewIntent either select a tab by key or go to DeepLinkHelper,
 * and then send a start log to the page. MessageEvents refresh tab views, recreate the activity,
 * show an upgrade dialog, or toggle count and badge views.
 */
package com.dradator.shopcore.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.shopui.BaseActivity
import app.shopui.OpenBrowserClickListener
import app.shopui.TabPageChangeListener
import com.fenratia.cdfbeauty.R
import com.google.android.material.tabs.TabLayout
import com.dradator.shopcore.manager.TabProvider
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.Debug
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.model.TabBadgeModel
import com.dradator.shopcore.model.TabModel
import com.dradator.shopcore.model.UpgradeModel
import com.dradator.shopcore.utils.DeepLinkHelper
import com.dradator.shopcore.view.TabItemView
import console.TitledFragmentAdapter
import org.apache.cordova.LOG
import org.json.JSONException
import org.json.JSONObject

/**
 * Open for subclassing, but its lifecycle and forwarding overrides are final, so subclasses cannot
 * change them.
 */
open class TabActivity: BaseActivity(), ISALog {

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    private lateinit var dragView: DragView

    /**
     * Index into tabs and fragments; handleIntent changes it when an intent's tab key matches.
     */
    var currentIndex = 0

    var tabs: ArrayList<TabModel> = ArrayList()
    private var fragments: ArrayList<Fragment> = ArrayList()

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private var lastBackPressTime: Long = 0

    fun getCurrentCordovaFragment(): CordovaFragment? {
        // Guards against an index past the end, for example when TabProvider returned no tabs and
        // currentIndex is 0.
        return if (currentIndex<fragments.size){
            val f = fragments[currentIndex]
            if (f is CordovaFragment) f else null
        }else {
            null
        }
    }

    @SuppressLint("RestrictedApi")
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shop_core_activity_tab)
        viewPager = findViewById(R.id.am_vp)
        tabLayout = findViewById(R.id.am_tl)
        dragView = findViewById(R.id.at_drag)
        // The floating debug button is made visible only when Debug.isDebug is 1; clicking it
        // opens DebugDialog.
        if (Debug.isDebug == 1){
            dragView.visibility = View.VISIBLE
        }
        dragView.setOnClickListener {
            DebugDialog().show(this)
        }
        tabs.clear()
        tabs.addAll(TabProvider.getTabs())
        // Creates one CordovaFragment per tab in the same order, so fragment i belongs to tabs[i].
        for (model in tabs){
            fragments.add(CordovaFragment(model.url, model.titleStyle))
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED)
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)

        tabLayout.setTabTextColors(
            ContextCompat.getColor(this, R.color.shop_core_text_color_title),
            ContextCompat.getColor(this, R.color.shop_core_main_color)
        )

        viewPager.adapter = TitledFragmentAdapter(supportFragmentManager, fragments)
        viewPager.currentItem = currentIndex
        viewPager.offscreenPageLimit = 0  //缓存多少帧
        viewPager.addOnPageChangeListener(TabPageChangeListener(this))
        tabLayout.setupWithViewPager(viewPager)

        // Each tab gets a TabItemView with its model and initial selected state; positions where
        // getTabAt returns null are skipped.
        for (i in 0 until tabs.size){
            val tab: TabLayout.Tab? = tabLayout.getTabAt(i)
            if (tab != null){
                val item = TabItemView(this)
                item.setData(tabs[i])
                item.isSelected = currentIndex == i
                tab.customView = item
            }
        }

        // Runs after the pager is set up, so a tab key in the launching intent can move
        // viewPager.currentItem.
        handleIntent(intent)
    }

    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LOG.d("TabActivity", "on request permission")
        // Only the fragment on screen receives the result; arrayOf(*permissions) copies the
        // out-projected array into a plain Array<String>.
        getCurrentCordovaFragment()?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        getCurrentCordovaFragment()?.onActivityResult(requestCode, resultCode, intent)
    }

    final override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When IS_SDK is 1, the double-press exit is skipped and the key goes to the default
        // handling.
        if(AppConfig.IS_SDK == 1) return super.onKeyDown(keyCode, event)
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Example: a first press at time T shows the toast and stores T; a second press at
            // T+1500 ms finishes the activity, while one at T+2500 ms only shows the toast again.
            // Back is always consumed by returning true.
            if(System.currentTimeMillis() - lastBackPressTime > 2000){
                lastBackPressTime = System.currentTimeMillis()
                Toast.makeText(this,R.string.shop_core_press_again_exit, Toast.LENGTH_SHORT).show()
            }else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    final override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    // Selects the tab named in the intent (or opens it as a sub page) and reports the start event.
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        val key = intent.getStringExtra("TAG_KEY")
        if(!TextUtils.isEmpty(key)){
            for (tab in tabs) {
                // The loop has no break, so if several tabs share the key the last one wins; the
                // pager moves to it before any reload below.
                if(tab.key == key){
                    currentIndex = tabs.indexOf(tab)
                    viewPager.currentItem = currentIndex
                }
            }
            // With both a tab key and a data URI, the now-current fragment reloads that URI
            // instead of opening a sub page.
            if(intent.data != null){
                getCurrentSQShopFragment()?.reloadUrl(
                    intent.data.toString()
                )
            }
        }else{
            DeepLinkHelper.handleSubPageIntent(this, intent)
        }

        if(intent.data != null){
            val params = StringBuilder().apply{
                append("'start', path:")
                append(JSONObject.quote(intent.data.toString()))
            }
            val ylog = "if(window.ylog){window.ylog.send({action_type:" + params.toString() + "})}"
            getCurrentCordovaFragment()?.addLog(ylog)
        }else{
            // With a tab key but no data nothing is logged; only an intent with neither a key nor
            // data sends the bare start event.
            if(TextUtils.isEmpty(key)){
                getCurrentCordovaFragment()?.addLog("if(window.ylog){window.ylog.send({action_type:'start'})}")
            }
        }

    }

    final override fun onMessageEvent(event: MessageEvent) {
        super.onMessageEvent(event)
        when(event.code) {
            1 -> {
                // Only the tab views are refreshed; fragments and pages built in onCreate are
                // kept, and positions without an existing TabLayout tab are skipped by the null
                // check.
                tabs.clear()
                tabs.addAll(TabProvider.getTabs())
                for (i in 0 until tabs.size) {
                    val tab = tabLayout.getTabAt(i)
                    if (tab != null) {
                        val tabView = tab.customView
                        if(tabView is TabItemView){
                            tabView.setData(tabs[i])
                        }
                    }
                }
            }
            5 -> {
                recreate()
            }
            6 -> {
                val data = event.data
                if (data is UpgradeModel) {
                    val state = data.state
                    val url = data.url
                    val builder = AlertDialog.Builder(this).apply {
                        setMessage(R.string.shop_core_has_new_version)
                        // State 1 adds a Cancel button. Any other state makes the dialog
                        // non-cancelable with only the upgrade button, so back or an outside touch
                        // cannot dismiss it.
                        if (state == 1) setNegativeButton(
                            R.string.shop_core_cancel,
                            null
                        ) else setCancelable(false)
                        setPositiveButton(
                            R.string.shop_core_upgrade, OpenBrowserClickListener(
                                this@TabActivity,
                                url,
                                this@TabActivity
                            )
                        )
                    }

                    builder.show()
                }
            }
            // Codes 100 and 101 show or hide a tab's count view, looked up by tab key through
            // setTabVisibility.
            100 -> {
                val data = event.data
                if(data is String){
                    setTabVisibility(data, true)
                }
            }
            101 -> {
                val data = event.data
                if(data is String){
                    setTabVisibility(data, false)
                }
            }
            102 -> {
                val data = event.data
                if(data is TabBadgeModel){
                    val url = data.url
                    if(!TextUtils.isEmpty(url)){
                        // The badge event names a page URL, which TabProvider maps to a tab key.
                        // An empty text hides the badge as INVISIBLE, so it keeps its space.
                        val tabKey = TabProvider.findTabKey(url)
                        for(i in 0 until tabs.size){
                            if(tabs[i].key == tabKey){
                                val tabView = tabLayout.getTabAt(i)?.customView
                                if(tabView is TabItemView){
                                    val text = data.text
                                    if(TextUtils.isEmpty(text)){
                                        tabView.badgeView.visibility = View.INVISIBLE
                                    }else{
                                        tabView.badgeView.text = text
                                        tabView.badgeView.visibility = View.VISIBLE
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops at the first tab with the key; an unknown key changes nothing.
     */
    private fun setTabVisibility(key: String, isVisible: Boolean){
        for(i in 0 until tabs.size){
            if(tabs[i].key == key){
                val tabView = tabLayout.getTabAt(i)?.customView
                if(tabView is TabItemView){
                    tabView.countView.visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
                }
                break;
            }
        }
    }

    /**
     * The ISALog accessors below all delegate to the current tab's fragment and yield null or do
     * nothing when there is none.
     */
    final override fun getCurrentSQShopFragment(): CordovaFragment? {
        return getCurrentCordovaFragment()
    }

    final override fun getScreenUrl(): String? {
        return getCurrentCordovaFragment()?.getScreenUrl()
    }

    @Throws(JSONException::class)
    final override fun getTrackProperties(): JSONObject? {
        return getCurrentCordovaFragment()?.getTrackProperties()
    }

    final override fun setSATrackProperties(properties: JSONObject) {
        getCurrentCordovaFragment()?.setSATrackProperties(properties)
    }
}
