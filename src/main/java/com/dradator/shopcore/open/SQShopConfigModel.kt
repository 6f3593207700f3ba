/*
 * Extends SQShopConfig with feature flags, domains, reporting names, ICP fields and a default
 * locale, all mutable and preset.
 */
package com.dradator.shopcore.open

/**
 * 配置
 */
class SQShopConfigModel(mchId: Int) : SQShopConfig(mchId) {


    var cdfi: Int = 0 //是否开启差旅优惠 1：开启
    var enableSA = 0 //是否开启 SA

    var h5Domain = "m.storefront.example"
    var domain = ""

    //上报相关
    var appEnName = "sqbuyer"
    var urlScheme: String = "sqbuyer"
    var icpCode = ""
    var icpName = ""
    var defaultLocale = "zh_CN"
}
