/*
 * Starts a barcode scan through the fragment's activity launcher, with the SCAN_ORIENTATION_LOCKED
 * extra set to false so the scan orientation is not locked.
 */
package app.shopui

import android.view.View
import com.journeyapps.barcodescanner.ScanOptions
import com.dradator.shopcore.ui.DebugFragment

class ScanButtonListener(private val fragment: DebugFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        val options = ScanOptions()
        options.addExtra("SCAN_ORIENTATION_LOCKED", false)
        fragment.activityLauncher.launch(options)
    }
}
