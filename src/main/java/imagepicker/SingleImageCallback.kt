/*
 * Receives the list of Uris that an activity-result picker returns and passes it whole to the
 * plugin's compressImages, together with the Cordova callback given at construction, which may be
 * null.
 */
package imagepicker

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import com.dradator.shopcore.plugins.jsbridge.JsMediaBridgePlugin
import org.apache.cordova.CallbackContext

/**
 * Hands the image picked by the single picker to the plugin's compressImages.
 */
open class SingleImageCallback(
    private val plugin: JsMediaBridgePlugin,
    private val callbackContext: CallbackContext?
) : ActivityResultCallback<List<Uri>> {
    override fun onActivityResult(result: List<Uri>) {
        plugin.compressImages(result, callbackContext)
    }
}
