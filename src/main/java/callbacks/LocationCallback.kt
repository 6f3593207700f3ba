/*
 * Passes LocationUtil's two outcomes to a Cordova callback. put returns its JSONObject, so the
 * reply is built in one chain, and a null callbackContext drops the result.
 */
package callbacks

import com.dradator.shopcore.utils.LocationUtil
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/** Sends the location LocationUtil finds to the page as {lat, lng}, or its failure message. */
class LocationCallback(private val callbackContext: CallbackContext?) : LocationUtil.AddressCallback {
    override fun onGetLocation(lat: Double, lng: Double) {
        callbackContext?.success(JSONObject().put("lat", lat).put("lng", lng))
    }

    override fun fail(msg: String) {
        callbackContext?.error(msg)
    }
}
