/*
 * Closes the given DebugDialog when the attached view is clicked.
 */
package app.shopui

import android.view.View
import com.dradator.shopcore.ui.DebugDialog

class DebugDialogDismissListener(private val dialog: DebugDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
