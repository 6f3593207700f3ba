package com.dradator.shopcore.ui

import org.json.JSONException
import org.json.JSONObject

/**
 * getTrackProperties may throw JSONException, so callers must catch or rethrow it.
 */
interface ISALog {
    val screenUrl: String?
    @Throws(JSONException::class)
    fun getTrackProperties(): JSONObject?
    fun setSATrackProperties(sa: JSONObject)
}
