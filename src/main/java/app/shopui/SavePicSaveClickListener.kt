/*
 * Handles the save button of a SavePicDialog. On newer systems it saves the dialog's url right
 * away through BitmapUtil, with a SaveResultCallback reporting the outcome; otherwise the save is
 * left to a SavePicPermissionListener.
 */
package app.shopui

import android.Manifest
import android.os.Build
import android.view.View
import com.dradator.shopcore.ui.SavePicDialog
import com.dradator.shopcore.utils.BitmapUtil
import com.dradator.shopcore.utils.PermissionUtil

class SavePicSaveClickListener(private val dialog: SavePicDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        // From Android Q on, the image is saved without asking; older versions first ask for
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val context = v.context
            BitmapUtil.saveImageFromUrl(context, dialog.url, SaveResultCallback(context, dialog))
        } else {
            // The clicked view goes to the listener along with the dialog.
            PermissionUtil(
                dialog.activity, SavePicPermissionListener(dialog, v), Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }
}
