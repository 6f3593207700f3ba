/*
 * Tracks the app moving between foreground and background. Going to background stamps
 * owner.lastActiveTime. Returning after more than an hour, unless mode is 1, schedules an app
 * restart and stops there. Otherwise "resume" or "pause" goes to the current shop fragment's
 * JavaScript.
 */
package com.dradator.shopcore.manager

import android.os.Handler
import com.dradator.shopcore.ui.ISQShop
import com.dradator.shopcore.utils.ActivityLifecycleHelper
import com.dradator.shopcore.utils.RestartAppRunnable

class AppSwitchListener(
    private val owner: ShopSdk
) :
    ActivityLifecycleHelper.AppFrontBackSwitchListener {
    override fun onFrontBackSwitch(isFront: Int) {
        if (isFront == 0) {
            owner.lastActiveTime = System.currentTimeMillis()
        } else {
            // 1000*60*60 = 3,600,000 ms, one hour. A lastActiveTime of 0 means the app was never
            // backgrounded, so no restart happens.
            if (owner.mode != 1 && owner.lastActiveTime > 0 &&
                System.currentTimeMillis() - owner.lastActiveTime > 1000 * 60 * 60
            ) {
                Handler().postDelayed(RestartAppRunnable(owner.context), 100)
                return
            }
        }
        // Any value other than 1, including 0, sends "pause".
        val msg = if (isFront == 1) "resume" else "pause"
        val activity = ActivityLifecycleHelper.getLatestActivity()
        if (activity != null && activity is ISQShop) {
            val fragment = activity.currentSQShopFragment
            fragment?.sendAppJavascriptEvent(msg)
        }
    }
}
