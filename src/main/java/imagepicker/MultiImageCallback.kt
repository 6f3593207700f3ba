package imagepicker

import com.dradator.shopcore.plugins.jsbridge.JsMediaBridgePlugin
import org.apache.cordova.CallbackContext

/**
 * Hands the images picked by the multi-image picker to the plugin's compressImages, as the single
 * picker's callback does.
 */
class MultiImageCallback(plugin: JsMediaBridgePlugin, callbackContext: CallbackContext?) :
    SingleImageCallback(plugin, callbackContext)
