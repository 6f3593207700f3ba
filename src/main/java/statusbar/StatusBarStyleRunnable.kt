/*
 * As a Runnable it can be posted and run later; true turns on the light-status-bar appearance on
 * the activity's window, which draws the status bar icons dark.
 */
package statusbar

import android.app.Activity
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat

/** Shows dark status bar icons when isDark, light ones otherwise (setStatusBarStyle). */
class StatusBarStyleRunnable(
    private val view: View,
    private val isDark: Boolean,
    private val activity: Activity
) : Runnable {
    override fun run() {
        WindowInsetsControllerCompat(activity.window, view).isAppearanceLightStatusBars = isDark
    }
}
