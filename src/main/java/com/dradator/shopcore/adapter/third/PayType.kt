package com.dradator.shopcore.adapter.third

/**
 * 支付类型
 */
enum class PayType {
    //微信支付
    WECHAT,
    //支付宝支付
    ALIPAY,
    //不支持该支付方式
    NONE
}
