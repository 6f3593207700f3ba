/*
 * Receives WeChat payment callbacks by intent, dispatching each one through an IWXAPI to onReq or
 * onResp. Pay responses are passed to the shop SDK, and the activity finishes after any response.
 */
package com.fenratia.cdfbeauty.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dradator.shopcore.open.api.SQShopApi
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    @JvmField
    var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned in onCreate, so that the wxApi!! in onNewIntent finds it already set.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        wxApi!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    /**
     * 请求回调
     * 响应条件
     * type被设置为ConstantsAPI.COMMAND_PAY_BY_WX
     */
    override fun onResp(baseResp: BaseResp) {
        when (baseResp.type) {
            // Only COMMAND_PAY_BY_WX responses are forwarded; any other type matches no branch and
            // is dropped.
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                SQShopApi.wechatPay(baseResp)
            }
        }
        // The activity closes after every response, whether or not it was a payment result.
        finish()
    }


}
