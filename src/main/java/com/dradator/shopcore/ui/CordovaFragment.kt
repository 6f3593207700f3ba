/*
 * Hosts a Cordova web view inside a fragment. onCreate reads config.xml preferences, plugin
 * entries and a launch URL, which the "url" argument overrides. onCreateView builds a vertical
 * LinearLayout and calls loadPage, which creates the web view, title bar and progress bar once and
 * loads the page that PagesManager resolves. Lifecycle callbacks forward to the web view and to
 * FragmentCordovaInterface, while onResume and onMessageEvent use currentUrl and the needReload
 * flag to choose between resuming, reloading and loading afresh. JavaScript snippets from addLog
 * wait in pendingJsList and are sent together by flushPendingJs once jsReady is true.
 */
package com.dradator.shopcore.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import app.shopui.ConsumingLongClickListener
import app.shopui.CordovaWebChromeClient
import app.shopui.FragmentCordovaInterface
import app.shopui.FragmentWebViewClient
import app.shopui.TitleBarClickListener
import statusbar.StatusBarUtil
import app.util.DeviceUtils

import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.manager.ConsoleLogStore
import com.dradator.shopcore.manager.PagesManager
import com.dradator.shopcore.manager.PrivacyManager
import com.dradator.shopcore.manager.SkinManager
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.Debug
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.utils.ActivityLifecycleHelper
import com.dradator.shopcore.utils.AppInfoUtil
import com.dradator.shopcore.utils.AppUtil
import com.dradator.shopcore.utils.UrlHelper
import com.dradator.shopcore.utils.WebUrls
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import java.util.Locale

import org.apache.cordova.ConfigXmlParser
import org.apache.cordova.CoreAndroid
import org.apache.cordova.CordovaPreferences
import org.apache.cordova.CordovaWebViewImpl
import org.apache.cordova.LOG
import org.apache.cordova.PluginEntry
import org.apache.cordova.engine.SystemWebViewEngine
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("RestrictedApi", "ClickableViewAccessibility")
open class CordovaFragment : BaseFragment, IAppJsEvent, ISALog, IProdDetail {
    companion object {
        const val DEFAULT_CODE = 0
        private const val TAG = "CordovaFragment"
    }
    /**
     * Set in onCreate, so reloadUrl checks isInitialized before it uses it.
     */
    lateinit var preferences: CordovaPreferences
    lateinit var pluginEntries: ArrayList<PluginEntry>
    lateinit var cordovaInterface: FragmentCordovaInterface
    /**
     * Stays null until loadPage runs, and for good below Android N, so each lifecycle callback
     * checks it first.
     */
    @JvmField var webView: CordovaWebViewImpl? = null
    /**
     * Precedence: the constructor URL, else the config.xml launch URL, and the "url" argument
     * beats both; onCreateView restores it from saved state.
     */
    var launchUrl: String? = null
    /**
     * The PagesManager-resolved URL last handed to the web view; onResume and onMessageEvent
     * compare it with the resolved launchUrl to spot a changed page config.
     */
    var currentUrl: String? = null
    var container: LinearLayout? = null
    @JvmField var progressBar: ProgressBar? = null
    @JvmField var titleBar: CommonTitleBar? = null
    /**
     * Set by reloadUrl on every request, even one made before onCreate.
     */
    @JvmField var reloadRequested = false

    /** 页面是否有更新 */
    var needReload = false
    /**
     * Re-read from the "KeepRunning" preference on each load and passed to handlePause and
     * handleResume.
     */
    var keepRunning = true
    /**
     * While false, addLog only queues snippets in pendingJsList.
     */
    @JvmField var jsReady = false
    /**
     * "custom" means no title bar and a transparent status bar; any other value shows the default
     * title bar.
     */
    @JvmField var titleStyle: String? = "default"
    @JvmField var pageTitle:String? = null
    var pendingJsList = ArrayList<String>()
    /**
     * A non-empty object here makes onResume record a "finish" capture event with these
     * properties.
     */
    var saTrackProperties:JSONObject?=null

    constructor() : super()
    /**
     * An empty style keeps the "default" title style.
     */
    constructor(url: String, style: String) : super() {
        launchUrl = url
        if (!TextUtils.isEmpty(style))
            titleStyle = style
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LOG.i(TAG, "Apache Cordova native platform version 9.1.0 is starting")
        LOG.d(TAG, "CordovaFragment.onCreate()")

        val context = context
        // Only the first fragment created while DeviceUtils has no context stores the application
        // context, and only then is the merchant ID 0 check shown.
        if (DeviceUtils.appContext == null && context != null) {
            DeviceUtils.appContext = context.applicationContext
            if (AppConfig.getCurrentMchId() == 0) {
                Toast.makeText(context, "店铺ID不能未空", Toast.LENGTH_LONG).show()
            }
        }

        val configXmlParser = ConfigXmlParser()
        configXmlParser.parse(activity)
        preferences = configXmlParser.preferences
        // Extras from the host activity's intent are layered over the config.xml preferences.
        preferences.setPreferencesBundle(activity?.intent?.extras)
        // The config.xml launch URL is used only when the constructor gave none.
        if (launchUrl == null || launchUrl!!.isEmpty())
            launchUrl = configXmlParser.launchUrl
        pluginEntries = configXmlParser.pluginEntries
        val arg = arguments
        if (arg != null) {
            val loadUrl = arg.getString("url")
            if (loadUrl != null && loadUrl.isNotEmpty())
                launchUrl = loadUrl
        }
        super.onCreate(savedInstanceState)
        // Needs the fragment to be attached, since activity is forced non-null.
        cordovaInterface = FragmentCordovaInterface(this, activity!!)
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState)
        }
    }
    /**
     * Builds the UI on the first call, then loads url unless mode says to skip; for example mode 2
     * under a TabActivity only builds the views and leaves loading to onResume.
     */
    fun loadPage(mode: Int, url: String?) {
        if (webView == null) {
            // Below Android N a message text view fills the container instead, webView stays null
            // and no page is ever loaded.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                val lowVersionView = TextView(activity)
                lowVersionView.text = "当前手机系统版本过低，暂无法使用功能"
                lowVersionView.gravity = Gravity.CENTER
                lowVersionView.id = R.id.shop_core_tv_low_version
                val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                lowVersionView.layoutParams = lp
                this.container!!.removeAllViews()
                this.container!!.addView(lowVersionView)
            } else {
                val engine = CordovaWebViewImpl.createEngine(activity, preferences)
                webView = CordovaWebViewImpl(engine)
                webView!!.view.setOnLongClickListener(ConsumingLongClickListener())
                webView!!.view.id = 100
                val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                webView!!.view.layoutParams = lp
                val engineView = webView!!.view
                this.container!!.removeAllViews()
                // Children are added top to bottom: title bar, optional progress bar, then the web
                // view.
                if ("custom" != titleStyle) {
                    // An existing title bar is reused, so its listener and icons are set only
                    // once.
                    if (titleBar == null) {
                        titleBar = LayoutInflater.from(activity).inflate(R.layout.shop_core_titlebar_default, null) as CommonTitleBar
                        titleBar!!.setListener(TitleBarClickListener(this))
                        // Product pages (launch URL containing "item.html") get a home icon on the
                        // right, in the luxury variant when luxuryStyle is 1.
                        if (launchUrl.orEmpty().contains("item.html")) {
                            titleBar!!.rightImageResource = if (SkinManager.getInstance().luxuryStyle == 1) R.drawable.shop_core_prod_home_luxury else R.drawable.shop_core_prod_home
                        }
                        // The back button is hidden in FacadeActivity, and in TabActivity unless
                        // IS_SDK is 1.
                        titleBar!!.leftView?.visibility = if (((activity is TabActivity) && AppConfig.IS_SDK !=1)|| activity is FacadeActivity) View.INVISIBLE else View.VISIBLE
                    }

                    this.container!!.addView(this.titleBar)
                } else {
                    StatusBarUtil.setTransparent(requireActivity().window)
                    titleBar = null
                }
                // Only http pages get a progress bar, 5 pixels tall with a range of 0 to 100.
                if (AppUtil.isHttpUrl(launchUrl)) {
                    progressBar = ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal)
                    progressBar!!.max = 100
                    val skinColor = SkinManager.getInstance().colorResult
                            // A colorResult of -1 falls back to SkinManager.MAIN_COLOR.
                            progressBar!!.progressTintList = ColorStateList.valueOf(if (skinColor == -1) SkinManager.MAIN_COLOR else skinColor)
                    val lp2 = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5)
                    progressBar!!.layoutParams = lp2
                    this.container!!.addView(this.progressBar)
                }
                this.container!!.addView(engineView)
                if (preferences.contains("BackgroundColor")) {
                    // A malformed BackgroundColor value throws NumberFormatException, which is
                    // caught so the view keeps its default background.
                    try {
                        val backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK)
                        webView!!.view.setBackgroundColor(backgroundColor)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }

                }
                webView!!.view.requestFocusFromTouch()
                // init runs only once per web view, and onCordovaInit needs the plugin manager
                // that init creates.
                if (!webView!!.isInitialized) {
                    webView!!.init(cordovaInterface, pluginEntries, preferences)
                }
                cordovaInterface.onCordovaInit(webView!!.pluginManager)
                val volumePref = preferences.getString("DefaultVolumeStream", "")
                if ("media" == volumePref.lowercase(Locale.ENGLISH)) {
                    val activity = activity
                    activity?.volumeControlStream = AudioManager.STREAM_MUSIC
                }
                val settings = (webView!!.view as WebView).settings
                // Appends a tag and the app version to the stock user agent, e.g. version 2.3.0
                // adds " SHOP2CNCOM-2.3.0".
                settings.userAgentString = settings.userAgentString + " SHOP2CNCOM-" + AppInfoUtil.getVersionName(context)
                (webView!!.view as WebView).webViewClient = FragmentWebViewClient(this, webView!!.engine as SystemWebViewEngine?)
                (webView!!.view as WebView).webChromeClient = CordovaWebChromeClient(this, webView!!.engine as SystemWebViewEngine?)
                // Remote WebView debugging is switched on only when Debug.isDebug is 1.
                if (Debug.isDebug == 1) {
                    try {
                        WebView.setWebContentsDebuggingEnabled(true)
                    } catch (e: IllegalArgumentException) {
                        LOG.d(TAG, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ")
                        e.printStackTrace()
                    }

                }
            }
        }
        // mode 2 comes from onCreateView, 3 from onResume, 1 from reloads
        when {
            // Mode 3 goes on only when the host is a TabActivity and nothing has been loaded yet;
            // otherwise onResume just resumes the existing page.
            context is TabActivity && mode == 2 -> return
            mode == 3 && !(context is TabActivity && TextUtils.isEmpty(currentUrl)) -> return
        }
        keepRunning = preferences.getBoolean("KeepRunning", true)
        // A null url is resolved as an empty string.
        val pageUrl = PagesManager.getInstance().getPageInfo(url.orEmpty())
        currentUrl = pageUrl
        val webVw = webView
        if (webVw != null) {
            // Passing true asks Cordova to recreate plugins for the new page; needReload is
            // cleared only when a load is actually issued.
            webVw.loadUrlIntoView(pageUrl, true)
            needReload = false
        }
    }

    override fun addLog(msg: String) {
        // Snippets queue up until jsReady, then go out with anything queued before them.
        pendingJsList.add(msg)
        if(jsReady)
            this.flushPendingJs()
    }

    /**
     * Joins all queued snippets into one "javascript:" URL and empties the queue, e.g. ["a()",
     * "b()"] becomes "javascript:a();b();"; without a web view the queue is kept for later.
     */
    fun flushPendingJs() {
        if (webView == null || this.pendingJsList.size == 0) return
        val sb = StringBuilder("javascript:")
        val it = pendingJsList.iterator()
        while (pendingJsList.iterator().hasNext()) {
            sb.append(it.next())
            sb.append(";")
            it.remove()
        }
        webView!!.loadUrl(sb.toString())
    }

    override fun getCurFragment() = this

    override fun getCurUrl() = currentUrl
    /**
     * Creates the object on first use and returns the same instance each time, adding "$title"
     * whenever pageTitle is non-empty.
     */
    override fun getTrackProperties(): JSONObject? {
        if(saTrackProperties==null)
            saTrackProperties=JSONObject()
        if (!TextUtils.isEmpty(pageTitle)) {
            saTrackProperties!!.put("\$title", pageTitle.orEmpty())
        }
        return saTrackProperties
    }

    override fun getScreenUrl(): String? {
       return null
    }

    /**
     * Uses the same "item.html" test that gives the title bar its home icon.
     */
    override fun isProdDetail(): Boolean {
        return !TextUtils.isEmpty(launchUrl) && launchUrl!!.contains("item.html")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode)
        super.onActivityResult(requestCode, resultCode, intent)
        cordovaInterface.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (webView == null) {
            return
        }
        val pm = webView!!.pluginManager
        pm?.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        webView?.pluginManager?.postMessage("onCreateOptionsMenu", menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The container is built and loaded once; later calls return the same container, so
     * savedInstanceState is read only on that first build.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (this.container == null) {
            this.container = LinearLayout(activity!!.baseContext)
            this.container!!.orientation = LinearLayout.VERTICAL
            if (savedInstanceState != null) {
                launchUrl = savedInstanceState.getString("launchUrl")
                titleStyle = savedInstanceState.getString("titleStyle")
            }
            loadPage(2, launchUrl)
        }
        return this.container
    }

    override fun onDestroy() {
        LOG.d(TAG, "CordovaFragment.onDestroy()")
        super.onDestroy()
        webView?.handleDestroy()
    }

    /**
     * Code 9 marks a reload only if PagesManager says the current page needs one, code 11 always
     * marks it, and code 12 acts only when the resolved launch URL differs from currentUrl.
     */
    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        val code = event!!.code
        if (code == 9) {
            if (!TextUtils.isEmpty(currentUrl) && PagesManager.getInstance().needReloadByHot(currentUrl.orEmpty()))
                needReload = true
        } else if (code == 11) {
            needReload = true
        } else if (code == 12) {
            if (currentUrl != PagesManager.getInstance().getPageInfo(launchUrl.orEmpty())) {
                val hostActivity = activity
                val latestActivity = ActivityLifecycleHelper.getLatestActivity()
                // If another activity is in front, the reload waits for onResume via needReload;
                // otherwise it happens at once.
                if (hostActivity == null || latestActivity == null || latestActivity !== hostActivity) {
                    needReload = true
                } else {
                    needReload = false
                    reloadUrl(launchUrl)
                }
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        webView?.pluginManager?.postMessage("onOptionsItemSelected", item)
        // Always reports the item as handled after passing it to the plugins.
        return true
    }

    override fun onPause() {
        super.onPause()
        LOG.d(TAG, "Paused the fragment.")
        if (webView == null) {
            return
        }
        webView!!.handlePause(keepRunning)
        // Logs the hide with currentUrl, or with launchUrl when nothing has been loaded.
        ConsoleLogStore.getInstance().addConsoleMessage("<-pages onHide-> $launchUrl",if(TextUtils.isEmpty(currentUrl))launchUrl else currentUrl)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        webView?.pluginManager?.postMessage("onPrepareOptionsMenu", menu)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            // A JSONException from the plugins is logged and dropped, so the permission result is
            // lost for them.
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults)
        } catch (e: JSONException) {
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid")
            e.printStackTrace()
        }

    }

    /**
     * Picks one of three paths: reload because the config changed, resume in place, or load again;
     * a tab page that is still current only resumes.
     */
    override fun onResume() {
        super.onResume()
        LOG.d(TAG, "Resumed the fragment.")
        if (webView == null) {
            return
        }
        val url  = if (!TextUtils.isEmpty(currentUrl)) currentUrl.orEmpty() else ""
        ConsoleLogStore.getInstance().addConsoleMessage("<-page onshow-> $launchUrl",if(TextUtils.isEmpty(currentUrl))launchUrl else currentUrl)
        // The "start" capture is recorded only for http pages outside WebUrls.apiBaseUrl.
        if (!TextUtils.isEmpty(url) && AppUtil.isHttpUrl(url) && !url.startsWith(WebUrls.apiBaseUrl)) {
            PrivacyManager.getInstance().addCaptureEvent("<-yl->visit_web", PrivacyManager.getInstance().buildCaptureEventArgs(url, "start", null))
        }
        // Gives the host window focus back if it lost it while paused.
        activity?.window?.decorView?.run {
            if(!hasFocus()){
                requestFocus()
            }
        }
        if (TextUtils.isEmpty(currentUrl) || !UrlHelper.isAllowedUrl(url) || url.contains(AppConfig.getCurrentMchId().toString() + "")) {
            // 当前url与页面配置的地址不一致时，重新加载
            if (!TextUtils.isEmpty(url) && AppUtil.isHttpUrl(url) &&UrlHelper.isAllowedUrl(url)&&currentUrl != PagesManager.getInstance().getPageInfo(launchUrl.orEmpty()
                    )) {
                reloadUrl(launchUrl)
            }
            else if(TextUtils.isEmpty(url) || AppUtil.isHttpUrl(url) || !needReload){
                // With mode 3 this loads only for a TabActivity that has shown nothing yet, then
                // resumes the web view either way.
                loadPage(3, launchUrl)
                webView?.handleResume(keepRunning)
                val trackProperties = saTrackProperties
                if(trackProperties !=null&& trackProperties.length()>0)
                    PrivacyManager.getInstance().addCaptureEvent("<-yl->visit_web", PrivacyManager.getInstance().buildCaptureEventArgs(url, "finish", trackProperties))
            }else{
                // Reached for a non-http, disallowed URL while needReload is set: the flag is
                // cleared and the launch URL reloaded.
                needReload = false
                reloadUrl(launchUrl)
            }
            return
        }
        // Tab pages that are still current are resumed without reloading.
        for (name in WebUrls.tabPageNames) {
            if (url.contains(name)) {
                webView?.handleResume(keepRunning)
                val trackProperties = saTrackProperties
                if(trackProperties !=null&& trackProperties.length()>0)
                    PrivacyManager.getInstance().addCaptureEvent("<-yl->visit_web", PrivacyManager.getInstance().buildCaptureEventArgs(url, "finish", trackProperties))
                return
            }
        }
        // Any other current page is loaded again from launchUrl.
        loadPage(1, launchUrl)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        cordovaInterface.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
        // launchUrl and titleStyle are read back in onCreateView.
        outState.putString("launchUrl", launchUrl)
        outState.putString("titleStyle", titleStyle)
    }

    override fun onStart() {
        super.onStart()
        LOG.d(TAG, "Started the fragment.")
        if (webView == null) {
            return
        }
        webView!!.handleStart()
    }

    override fun onStop() {
        super.onStop()
        LOG.d(TAG, "Stopped the fragment.")
        if (webView == null) {
            return
        }
        webView!!.handleStop()
    }

    /**
     * Load the specified URL in the Cordova webview.
     *
     * @param url
     * The url to load.
     */
    override fun reloadUrl(url: String?) {
        // An empty url keeps the current launch url
        if (!TextUtils.isEmpty(url)) {
            launchUrl = url
        }
        reloadRequested = true
        // Before onCreate only the URL is recorded; onCreateView loads it later.
        if (!this::preferences.isInitialized)
            return
        loadPage(1, launchUrl)
    }

    /**
     * Fires the event through the CoreAndroid plugin; for "resume" and "pause" it also queues a
     * ylog send with 'front_stage' or 'back_stage', which goes out now only if jsReady; nothing
     * happens without a web view.
     */
    override fun sendAppJavascriptEvent(eventName: String?) {
        val webVw = webView
        if (webVw != null) {
            (webVw.pluginManager.getPlugin(CoreAndroid.PLUGIN_NAME) as CoreAndroid?)?.fireJavascriptEvent(eventName)
            if (TextUtils.equals("resume", eventName) || TextUtils.equals("pause", eventName)) {
                val state = if (TextUtils.equals("resume", eventName)) "'front_stage'" else "'back_stage'"
                addLog("if(window.ylog){window.ylog.send({action_type:$state})}")
            }
        }
    }

    override fun setSATrackProperties(properties: JSONObject) {
        // Replaces any earlier object; getTrackProperties then adds "$title" to this one.
        saTrackProperties = properties
        PrivacyManager.getInstance()
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // The request code is recorded before the activity starts, so onActivityResult can pass
        // the result on to the Cordova plugin that asked for it.
        cordovaInterface.setActivityResultRequestCode(requestCode)
        super.startActivityForResult(intent, requestCode)
    }

}
