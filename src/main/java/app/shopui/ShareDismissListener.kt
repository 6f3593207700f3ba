/*
 * Closes the given ShareDialog when the attached view is clicked.
 */
package app.shopui

import android.view.View
import com.dradator.shopcore.ui.ShareDialog

class ShareDismissListener(private val dialog: ShareDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
