/*
 * Shows a fixed set of device and app details as console-style entries in a RecyclerView.
 * refreshLogs rebuilds logMessages from Build, AppInfoUtil, LocaleManager and PagesManager. Each
 * line becomes a TIP-level ConsoleMessage with no source and line -1, and the list is handed to
 * ConsoleLogAdapter. onCreateView must run first so recyclerView exists. onViewCreated then
 * creates the adapter and fills it, and a MessageEvent with code 9 rebuilds and resubmits the same
 * list instance.
 */
package com.dradator.shopcore.ui

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.manager.LocaleManager
import com.dradator.shopcore.manager.PagesManager
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.utils.AppInfoUtil
import console.ConsoleLogAdapter
import app.util.DeviceUtils

class SysFragment:BaseFragment(){

    private lateinit var recyclerView: RecyclerView
    private lateinit var logAdapter: ConsoleLogAdapter

    /**
     * Reused across refreshes: refreshLogs clears and refills this same instance rather than
     * replacing it.
     */
    private var logMessages: ArrayList<ConsoleMessage> = ArrayList()

    /**
     * Produces three or four entries: System, Network and Language, then either Res-Version plus
     * Res-BuildTime when PagesManager has an entity, or a single Res-Version from getJsVersionCode
     * when it has none.
     */
    private fun refreshLogs(){
        logMessages.clear()
        logMessages.add(
            ConsoleMessage(
                StringBuilder().apply {
                    // Builds one line such as "System:<model>,android 14 34, <app name>
                    // 2.1.0(57)": model, release, SDK level, then app name, version name and the
                    // version code in parentheses.
                    append("System:")
                    append(Build.MODEL)
                    append(',')
                    append("android")
                    append(' ')
                    append(Build.VERSION.RELEASE)
                    append(' ')
                    append(Build.VERSION.SDK_INT)
                    append(", ")
                    append(getString(R.string.shop_core_app_name))
                    append(' ')
                    append(AppInfoUtil.getVersionName(context))
                    append('(')
                    // A missing package is printed and treated as null, so the code shown falls
                    // back to 0 instead of the whole list failing.
                    val packageInfo = try {
                        DeviceUtils.appContext.packageManager.getPackageInfo(
                            DeviceUtils.appContext.packageName,
                            0
                        )
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        null
                    }
                    val versionCode = packageInfo?.versionCode ?: 0
                    append(versionCode)
                    append(')')
                }.toString(),
                null,
                -1,
                ConsoleMessage.MessageLevel.TIP
            )
        )
        logMessages.add(
            ConsoleMessage(
                StringBuilder().apply {
                    append("Network:")
                    append(AppInfoUtil.getNetworkType())
                }.toString(),
                null,
                -1,
                ConsoleMessage.MessageLevel.TIP
            )
        )
        logMessages.add(
            ConsoleMessage(
                StringBuilder().apply {
                    append("Language:")
                    // A null or empty current language is shown as "zh_CN", so this line never
                    // ends with an empty value.
                    append(
                        LocaleManager.getInstance().currentLanguage?.takeIf {
                            !TextUtils.isEmpty(
                                it
                            )
                        } ?: "zh_CN"
                    )
                }.toString(),
                null,
                -1,
                ConsoleMessage.MessageLevel.TIP
            )
        )
        val pagesEntity = PagesManager.getInstance().getEntity()
        // Without a loaded entity there is no build time to show, so only the version from
        // getJsVersionCode is listed.
        if (pagesEntity != null) {
            logMessages.add(
                ConsoleMessage(
                    StringBuilder().apply {
                        append("Res-Version:")
                        append(pagesEntity.resVersion)
                    }.toString(),
                    null,
                    -1,
                    ConsoleMessage.MessageLevel.TIP
                )
            )
            logMessages.add(
                ConsoleMessage(
                    StringBuilder().apply {
                        append("Res-BuildTime:")
                        append(pagesEntity.buildTime)
                    }.toString(),
                    null,
                    -1,
                    ConsoleMessage.MessageLevel.TIP
                )
            )
        }else{
            logMessages.add(
                ConsoleMessage(
                    StringBuilder().apply {
                        append("Res-Version:")
                        append(PagesManager.getInstance().getJsVersionCode())
                    }.toString(),
                    null,
                    -1,
                    ConsoleMessage.MessageLevel.TIP
                )
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.shop_core_fragment_log,container,false)
        recyclerView = view.findViewById(R.id.fl_recycler)
        // The fl_tl view in the log layout is hidden here because this screen only uses the list.
        view.findViewById<View>(R.id.fl_tl).visibility = View.GONE
        return view
    }

    override fun onMessageEvent(messageEvent: MessageEvent?) {
        super.onMessageEvent(messageEvent)
        // Only code 9 triggers a rebuild; other codes get only what super.onMessageEvent does.
        when(messageEvent?.code){
            9 -> {
                refreshLogs()
                // Requires onViewCreated to have run, since logAdapter is a lateinit property that
                // is set there.
                logAdapter.setMessages(logMessages)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logAdapter =
            ConsoleLogAdapter(requireContext())
        recyclerView.adapter = logAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Fills the list once on creation; later refreshes come only through code 9 events.
        refreshLogs()
        logAdapter.setMessages(logMessages)
    }

}
