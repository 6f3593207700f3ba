/*
 * Shows a debug dialog that is anchored to the bottom, uses 80% of the screen height and closes on
 * an outside touch. Three titled tabs drive a ViewPager holding LogFragment, DebugFragment and
 * SysFragment in that order. Two text buttons clear the log and dismiss the dialog.
 */
package com.dradator.shopcore.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.shopui.ClearLogClickListener
import app.shopui.DebugDialogDismissListener

import com.fenratia.cdfbeauty.R
import com.google.android.material.tabs.TabLayout
import com.dradator.shopcore.utils.AppInfoUtil

import console.TitledFragmentAdapter

class DebugDialog: BaseDialogFragment() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    var tabTitles = arrayOf("日志", "面板", "系统")
    var fragments = arrayListOf<Fragment>()
    lateinit var viewPager:ViewPager
    lateinit var tabLayout:TabLayout
    lateinit var clearTv:TextView
    lateinit var hideTv:TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        // initStyle runs before super.onCreate, ahead of the dialog being built.
        initStyle()
        super.onCreate(savedInstanceState)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog= super.onCreateDialog(savedInstanceState)
        dialog.window?.run{
            // The title feature is removed before any content is set, as the window requires.
            requestFeature(Window.FEATURE_NO_TITLE)
            // Full width, 80% of screen height, e.g. a 2000-pixel-tall screen gives a 1600-pixel
            // dialog.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (AppInfoUtil.getScreenHeight() * 0.8).toInt())
            setGravity(Gravity.BOTTOM)
        }
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }
    /**
     * Views found here are lateinit and used in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =inflater.run {
        val root =  inflate(R.layout.shop_core_dialog_debug, container,false)
        viewPager = root.findViewById(R.id.dd_vp)
        tabLayout= root.findViewById(R.id.dd_tl)
        clearTv = root.findViewById(R.id.dd_clear)
        hideTv = root.findViewById(R.id.dd_hide)
        root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(tabLayout){
            setTabTextColors(ContextCompat.getColor(requireContext(),R.color.shop_core_text_color_title),ContextCompat.getColor(requireContext(),R.color.shop_core_main_color))
            tabTitles.forEach {
                val tab = newTab()
                tab.setText(it)
                // Only the first tab added is selected.
                addTab(tab, tabCount == 0)
            }
        }
        // The order must match tabTitles, since the adapter pairs titles and pages by index.
        fragments.add(LogFragment())
        fragments.add(DebugFragment())
        fragments.add(SysFragment())
        viewPager.adapter = TitledFragmentAdapter(childFragmentManager,fragments).apply { titles = tabTitles.toList() }
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
        viewPager.offscreenPageLimit=0
        // setupWithViewPager rebuilds the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager)
        clearTv.setOnClickListener(ClearLogClickListener())
        hideTv.setOnClickListener(DebugDialogDismissListener(this@DebugDialog))

    }
}
