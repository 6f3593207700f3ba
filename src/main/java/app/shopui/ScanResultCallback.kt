/*
 * Receives the result of a barcode scan started from a DebugFragment and copies the fields of the
 * parsed ConfigModel into the fragment's text fields and switches.
 */
package app.shopui

import androidx.activity.result.ActivityResultCallback
import com.journeyapps.barcodescanner.ScanIntentResult
import com.dradator.shopcore.model.ConfigModel
import com.dradator.shopcore.ui.DebugFragment
import com.dradator.shopcore.utils.GsonUtil

/**
 * Fills the debug form from a scanned debug config (ConfigModel JSON); a cancelled scan or other
 * text leaves the form as it is.
 */
class ScanResultCallback(private val fragment: DebugFragment) : ActivityResultCallback<ScanIntentResult> {

    override fun onActivityResult(result: ScanIntentResult) {
        // A null parse returns before any field is written.
        val config = GsonUtil.fromJson(result.contents, ConfigModel::class.java) ?: return
        fragment.etMchId.setText(config.mchId.toString())
        fragment.etDomain.setText(config.h5BaseUrl)
        fragment.etH5Domain.setText(config.h5Domain)
        fragment.etLocale.setText(config.locale)
        // Any positive value turns a switch on; 0 or a negative value turns it off.
        fragment.switchCdfi.isChecked = config.isCdfi > 0
        fragment.switchPlatform.isChecked = config.isPlatform > 0
    }
}
