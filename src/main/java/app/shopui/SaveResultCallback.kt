/*
 * Shows a short toast saying whether saving the picture succeeded or failed, then dismisses the
 * save-picture dialog in either case.
 */
package app.shopui

import android.content.Context
import android.widget.Toast
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.ui.SavePicDialog
import com.dradator.shopcore.utils.ImageUtil.SaveCallback

class SaveResultCallback(private val context: Context, private val dialog: SavePicDialog) : SaveCallback {

    override fun saveResult(result: Boolean) {
        Toast.makeText(
            context, if (result) R.string.shop_core_save_suc else R.string.shop_core_save_fail, Toast.LENGTH_SHORT
        ).show()
        dialog.dismiss()
    }
}
