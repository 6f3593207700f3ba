/*
 * Finishes the splash screen by opening the page chosen by PagesManager and carrying over any deep
 * link that launched the splash, then fades out and closes the splash activity.
 */
package app.imageload

import com.fenratia.cdfbeauty.R
import com.dradator.hello.SplashActivity
import com.dradator.shopcore.manager.PagesManager
import com.dradator.shopcore.utils.ActivityLifecycleHelper
import com.dradator.shopcore.utils.DeepLinkHelper
import android.content.Intent

/**
 *  闪屏页跳转回调
 */
class SplashNavigator(@JvmField val activity: SplashActivity) : PagesManager.FacadeCallback {

    override fun complete(cls: Class<*>?) {

        val intent = Intent(activity, cls)

        // 如果是通过链接启动，需要重新启动的页面并不是开屏页，需做特殊处理
        activity.intent?.let {
            if (Intent.ACTION_VIEW == it.action) {
                val uri = activity.intent.data
                if (uri != null) {
                    intent.putExtra("SUB_PAGE", true)// 标记启动原因
                    intent.data = uri
                }
            }
        }

        // 已有Tab页面时先交给子页面处理，未处理则直接启动
        if (!(ActivityLifecycleHelper.build().hasTabActivity() && DeepLinkHelper.handleSubPageIntent(
                activity,
                intent
            ))
        ) {
            // Reached when no tab activity exists or the deep link helper declines the intent;
            // otherwise the open tabs take the link and no new page starts.
            activity.startActivity(intent)
        }
        // Runs in both branches, so the splash is always finished with a fade.
        activity.overridePendingTransition(0, R.anim.shop_core_anim_alpha_exit)
        activity.finish()
    }
}
