/*
 * Handles the page's analytics bridge actions. setPrivacyStatus stores privacy consent in the
 * "buyer_sp" preferences and in PrivacyManager, then initializes SAInitializer and ChatManager;
 * the other actions pass event, login and property data to PrivacyManager or to an ISALog
 * activity. No action replies through the callback context; the page learns only execute's
 * boolean.
 */
package com.dradator.shopcore.plugins.jsbridge

import android.content.Context
import android.content.SharedPreferences
import app.util.DeviceUtils
import com.dradator.shopcore.manager.PrivacyManager
import com.dradator.shopcore.ui.ISALog
import com.dradator.shopcore.ui.ISQShop
import chat.ChatManager
import analytics.SAInitializer
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONException

/**
 * 神策bridge拦截器
 */
class JsSABridgePlugin : CordovaPlugin() {


    /**
     * Returns false for unknown actions and when args is null; a missing or non-object args[0]
     * throws JSONException instead.
     */
    @Throws(JSONException::class)
    override fun execute(
        action: String?,
        args: JSONArray?,
        callbackContext: CallbackContext?
    ): Boolean {
        var result = false

        when (action) {
            "setPrivacyStatus" -> {
                val sp = DeviceUtils.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE)

                val editor: SharedPreferences.Editor = sp.edit()
                editor.putBoolean("ISAGREEPRIVACY", true)
                // commit writes synchronously, so the flag is stored before the initializers below
                // run.
                editor.commit()

                val privacyManager = PrivacyManager.getInstance()
                privacyManager.setIsAgreePrivacy(true)
                if (cordova.activity is ISQShop) {
                    (cordova.activity as ISQShop).currentSQShopFragment
                }

                SAInitializer.initialize(cordova.activity)

                ChatManager.instance.initialize(cordova.activity)
                result = true
            }
            "setSATrackProperties" -> {
                if (args?.getJSONObject(0) != null) {
                    // A host that is not ISALog drops the properties, but the action still returns
                    // true.
                    if (cordova.activity is ISALog) {
                        (cordova.activity as ISALog).setSATrackProperties(args.getJSONObject(0))
                    }
                    result = true
                }
            }
            "trackSA" -> {
                if (args?.getJSONObject(0) != null) {
                    // A missing "event" or "properties" key throws JSONException out of execute.
                    val saEvent = args.getJSONObject(0).getString("event")
                    val saProperties = args.getJSONObject(0).getJSONObject("properties")
                    PrivacyManager.getInstance().setSATrackEvent(saEvent, saProperties)
                    result = true
                }
            }
            "loginSA" -> {
                if (args?.getJSONObject(0) != null) {
                    PrivacyManager.getInstance().setSALogin(args.getJSONObject(0).getString("key"), args.getJSONObject(0).getString("loginId"))
                    result = true
                }
            }
            "setSATrackSuperProperties" -> {
                // There is no null check here; null args passes null to PrivacyManager.
                PrivacyManager.getInstance().setSATrackSuperProperties(args?.getJSONObject(0))
                result = true
            }
        }
        return result
    }
}
