/*
 * Opens the system app-details settings screen for the host activity's package when the view is
 * tapped.
 */
package app.shopui

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.dradator.shopcore.ui.DebugFragment

class AppSettingsClickListener(private val fragment: DebugFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(
                "package:" + fragment.activity?.packageName
            )
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK starts the settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        fragment.startActivity(intent)
    }
}
