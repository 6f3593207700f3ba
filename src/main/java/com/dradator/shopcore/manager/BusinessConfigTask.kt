/*
 * When run, requests the business config list for two keys from the shop API, and hands the result
 * to a BusinessConfigCallback built on the application context.
 */
package com.dradator.shopcore.manager

import app.util.DeviceUtils
import shop.request.ShopRequest
import java.util.HashMap

internal class BusinessConfigTask : Runnable {
    override fun run() {
        val params = HashMap<String, String?>()
        params["keys[0]"] = "sqbuyer_ainfo"
        params["keys[1]"] = "safe_host"
        val callback = BusinessConfigCallback(DeviceUtils.appContext)
        ShopRequest.getInstance().requestData("api/globalconf/businessconfiglist", params, callback)
    }
}
