/*
 * Mutable shop settings keyed by merchant id; the class is open so SQShopConfigModel can extend
 * it.
 */
package com.dradator.shopcore.open

/**
 * 配置
 */
open class SQShopConfig(var mchId: Int) {

    //是否用于会员
    var isMemberMode: Boolean = false

    var wxAppId = "YOUR_WX_APP_ID"

    var deeplinkScheme = ""

}
