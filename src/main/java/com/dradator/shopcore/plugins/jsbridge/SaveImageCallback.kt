/*
 * Finishes a save started by JsMediaBridgePlugin.saveImage: it dismisses the loading dialog if
 * still shown, shows a success or failure toast, and replies to the page with 1 or -1.
 */
package com.dradator.shopcore.plugins.jsbridge

import android.app.AlertDialog
import android.widget.Toast
import com.fenratia.cdfbeauty.R
import com.dradator.shopcore.utils.ImageUtil
import org.apache.cordova.CallbackContext

class SaveImageCallback(
    private val dialog: AlertDialog,
    private val plugin: JsMediaBridgePlugin,
    private val callbackContext: CallbackContext?
) : ImageUtil.SaveCallback {
    override fun saveResult(result: Boolean) {
        if (dialog.isShowing) dialog.dismiss()
        if (result) {
            Toast.makeText(plugin.cordova.activity, R.string.shop_core_save_suc, Toast.LENGTH_SHORT)
                .show()
            callbackContext?.success(1)
        } else {
            Toast.makeText(plugin.cordova.activity, R.string.shop_core_save_fail, Toast.LENGTH_SHORT)
                .show()
            callbackContext?.error(-1)
        }

    }

}
