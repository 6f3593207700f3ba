package com.dradator.shopcore.manager

import app.BaseApp
import shop.request.ShopRequest
import java.util.HashMap

internal class BusinessConfigTask : Runnable {
    override fun run() {
        val list = TabProvider.pendingTabs
        val params = HashMap<String, String?>()
        params["keys[0]"] = "sqbuyer_ainfo"
        params["keys[1]"] = "safe_host"
        val callback = BusinessConfigCallback(BaseApp.get())
        ShopRequest.getInstance().execute("api/globalconf/businessconfiglist", params, callback)
    }
}
