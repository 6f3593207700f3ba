/*
 * Routes a deep link that arrives in an Intent flagged SUB_PAGE to the matching screen. The link
 * must use the app's scheme and have a non-root path, and an optional mchId query value first
 * updates the app's merchant id. Links that map to a tab open TabActivity. Other links are handed
 * on to TabActivity when the current screen is FacadeActivity, or are opened in SinglePageActivity
 * as a page URL.
 */
package com.dradator.shopcore.utils

import android.content.Context
import android.content.Intent
import com.dradator.shopcore.App
import com.dradator.shopcore.manager.TabProvider
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.ui.FacadeActivity
import com.dradator.shopcore.ui.SinglePageActivity
import com.dradator.shopcore.ui.TabActivity
import kotlin.jvm.JvmStatic

object DeepLinkHelper {

    /**
     * 处理子页面的 Intent，打开链接指向的页面；已处理时返回 true
     */
    @JvmStatic
    fun handleSubPageIntent(context: Context, intent: Intent?): Boolean {
        // Null intents and intents without the SUB_PAGE flag fall through to false.
        if (intent?.getBooleanExtra("SUB_PAGE", false) == true) {
            val uri = intent.data ?: return false
            if (uri.scheme != AppConfig.SCHEME) {
                return false
            }
            // Both the mchId and mchid spellings are accepted, and the first non-blank one is
            // used.
            var mchIdStr = uri.getQueryParameter("mchId")
            if (mchIdStr.isNullOrBlank()) {
                mchIdStr = uri.getQueryParameter("mchid")
            }
            try {
                // Only a positive integer changes the merchant id. A non-numeric value throws, the
                // exception is swallowed, and the current id is kept.
                if (!mchIdStr.isNullOrBlank() && Integer.parseInt(mchIdStr) > 0) {

                    App.getInstance().setMchId(Integer.parseInt(mchIdStr))
                }
            } catch (e: Exception) {
            }
            val path = uri.path
            // A link with an empty or root path returns false, though the merchant id above may
            // already have been changed.
            if (path.isNullOrBlank() || uri.path == "/") {
                return false
            }
            // A link that matches a tab opens TabActivity with that key under TAG_KEY and the link
            // as its data.
            val tabKey = TabProvider.findTabKey(uri.toString())
            if (!tabKey.isNullOrEmpty()) {
                val newIntent = Intent(context, TabActivity::class.java)
                newIntent.putExtra("TAG_KEY", tabKey)
                newIntent.data = uri
                context.startActivity(newIntent)
            } else {
                // From FacadeActivity, the link is passed on to TabActivity still flagged
                // SUB_PAGE, and the facade then finishes itself.
                if (context is FacadeActivity) {
                    val newIntent = Intent(context, TabActivity::class.java)
                    newIntent.putExtra("SUB_PAGE", true)
                    newIntent.data = uri
                    context.startActivity(newIntent)
                    context.finish()
                } else {
                    var singleUrl = uri.toString()
                    // For /online_page, the url query value is opened instead of the deep link
                    // itself. When that value is missing or blank, the whole deep link is passed
                    // as the url.
                    if (uri.path == "/online_page") {
                        val pageUrl = uri.getQueryParameter("url")
                        // getQueryParameter has already decoded the url once.
                        if (!pageUrl.isNullOrBlank()) {
                            singleUrl = pageUrl
                        }
                    }
                    val newIntent = Intent(context, SinglePageActivity::class.java)
                    newIntent.putExtra("url", singleUrl)
                    context.startActivity(newIntent)
                }

            }
            // Returning true means a new activity was started for the link.
            return true
        }
        return false
    }
}
