/*
 * Works for any button of the dialog, since which is not read: it dismisses the dialog first, then
 * finishes the activity.
 */
package app.imageload

import android.app.Activity
import android.content.DialogInterface

/**
 * The button of the splash's "system too old" dialog: closes the dialog and leaves the app.
 */
class ExitClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
