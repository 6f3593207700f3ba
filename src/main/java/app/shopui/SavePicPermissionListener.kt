/*
 * Handles the result of the save-picture dialog's permission request. When permission is granted,
 * the dialog's image URL is saved through BitmapUtil and the outcome goes to SaveResultCallback; a
 * denial does nothing.
 */
package app.shopui

import android.view.View
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.ui.SavePicDialog
import com.dradator.shopcore.utils.BitmapUtil
import com.dradator.shopcore.utils.PermissionUtil

class SavePicPermissionListener(private val dialog: SavePicDialog, private val v: View) : PermissionUtil.PerListener {

    override fun onPermissionSuccess() {
        val context = v.context
        BitmapUtil.saveImageFromUrl(context, dialog.url, SaveResultCallback(context, dialog))
    }

    override fun onPermissionFail() {
        //nothing
    }

    /**
     * The share-save string is given as the explanation for the request.
     */
    override fun permissionDescRes(): Int {
        return R.string.shop_core_share_save
    }
}
