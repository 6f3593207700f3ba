/*
 * Closes the given SavePicDialog when the attached view is clicked.
 */
package app.shopui

import android.view.View
import com.dradator.shopcore.ui.SavePicDialog

class SavePicDismissListener(private val dialog: SavePicDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
