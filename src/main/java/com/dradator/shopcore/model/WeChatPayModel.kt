/*
 * Gathers the fields of a WeChat pay request, with options typed as the SDK's PayReq.Options;
 * every field starts null.
 */
package com.dradator.shopcore.model

import com.tencent.mm.opensdk.modelpay.PayReq

class WeChatPayModel {

    var appId: String? = null
    var extData: String? = null
    var merchantId: String? = null
    var nonceStr: String? = null
    var options: PayReq.Options? = null
    var packageValue: String? = null
    var payToken: String? = null
    var sign: String? = null
    var signType: String? = null
    var timeStamp: String? = null
}
