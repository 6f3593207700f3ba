package com.dradator.shopcore.manager

import android.content.Context
import app.util.DeviceUtils

class PrivacyManager {

    object InstanceHolder {  //单例
        val instance: PrivacyManager = PrivacyManager()
    }

    /**
     * Reads ISAGREEPRIVACY from buyer_sp, default false, so DeviceUtils.appContext must already be
     * set.
     */
    init {
        //是否已同意隐私协议
        DeviceUtils.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE)
            .getBoolean("ISAGREEPRIVACY", false)
    }
}
