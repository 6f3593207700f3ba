/*
 * Configures and registers the shop SDK when the process starts, installs the Glide-backed image
 * loader, then runs a local file check and shows a short warning toast when that check reports
 * root. The config model is filled completely before it is handed to registerShop.
 */
package com.dradator.hello

import app.imageload.GlideImageEngine

import android.app.Application
import android.widget.Toast

import com.dradator.shopcore.open.SQShopConfigModel
import com.dradator.shopcore.open.api.SQShopApi

import java.io.File

open class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        var appConfig = SQShopConfigModel(604158472)
        appConfig.h5Domain = "h5.shop.example"
        appConfig.appEnName = "shop_hk"
        appConfig.icpCode = ""
        appConfig.icpName = ""
        appConfig.defaultLocale = "zh_HK"
        appConfig.deeplinkScheme = "cdfo2pcnalipay"
        appConfig.wxAppId = "YOUR_WECHAT_APP_ID"
        appConfig.cdfi = 1
        appConfig.urlScheme = "cdfo2pcn"
        SQShopApi.registerShop(this, appConfig, 0)
        SQShopApi.setImageLoadEngine(GlideImageEngine.InstanceHolder.instance)
        // Root依据参考
        fun getRoot(): Boolean {
            // These directories are probed for a file named busybox that exists and is executable;
            // the first hit returns true at once.
            val su = arrayOf(
                "/system/bin/",
                "/system/xbin/",
                "/system/sbin/",
                "/sbin/",
                "/su/bin/",
                "/vendor/bin/"
            )
            try {
                for (tmp in su) {
                    val file = File(tmp + "busybox")
                    if (file.exists() && file.canExecute()) {
                        return true
                    }
                }
            } catch (e: Exception) {
            }
            // Reached when no directory matched or the loop threw, since that exception is
            // swallowed. The result then depends only on whether Superuser.apk exists, and an
            // exception here yields false.
            try {
                val file = File("/system/app/Superuser.apk")
                return file.exists()
            } catch (e: Exception) {
                return false
            }

        }
        // Application.onCreate runs on the main thread, so the toast can be shown directly; it
        // appears at launch, after registration.
        if (getRoot()) {
            Toast.makeText(this, "设备已Root，使用软件可能存在风险", Toast.LENGTH_SHORT).show()
        }
    }
}
