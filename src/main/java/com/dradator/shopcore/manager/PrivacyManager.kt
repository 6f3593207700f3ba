package com.dradator.shopcore.manager

import analytics.SAInitializer
import android.content.Context
import app.util.DeviceUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

class PrivacyManager {

    object InstanceHolder {  //单例
        @JvmField
        val instance: PrivacyManager = PrivacyManager()
    }

    companion object {
        @JvmStatic
        fun getInstance(): PrivacyManager = InstanceHolder.instance
    }

    /** Whether the user has agreed to the privacy policy. */
    var isAgreePrivacy = false

    /**
     * Reads ISAGREEPRIVACY from buyer_sp, default false, so DeviceUtils.appContext must already be
     * set.
     */
    init {
        //是否已同意隐私协议
        isAgreePrivacy = DeviceUtils.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE)
            .getBoolean("ISAGREEPRIVACY", false)
    }

    fun setIsAgreePrivacy(agree: Boolean) {
        isAgreePrivacy = agree
    }

    /** The analytics SDK, or null while it is not started (no consent, or SA not enabled). */
    private fun sa(): SensorsDataAPI? =
        if (isAgreePrivacy && SAInitializer.getInstance().initialized) SensorsDataAPI.sharedInstance() else null

    fun setSATrackEvent(event: String, properties: JSONObject?) {
        sa()?.track(event, properties)
    }

    /** SA 6.0 has one login id; the id's key is not sent. */
    fun setSALogin(key: String, loginId: String) {
        sa()?.login(loginId)
    }

    fun setSATrackSuperProperties(properties: JSONObject?) {
        sa()?.registerSuperProperties(properties)
    }

    fun addCaptureEvent(event: String, args: JSONObject) {
        setSATrackEvent(event, args)
    }

    /** The page url and its state ("start" or "finish"), with the page's track properties. */
    fun buildCaptureEventArgs(url: String, state: String, properties: JSONObject?): JSONObject {
        val args = JSONObject(properties?.toString() ?: "{}")
        args.put("url", url)
        args.put("state", state)
        return args
    }
}
