/*
 * Receives WeChat SDK callbacks delivered by intent. Both onCreate and onNewIntent pass the
 * incoming intent to an IWXAPI, which then calls onReq or onResp. Mini-program launch results
 * forward their extMsg to the shop SDK's mini-program payment, auth results go to the shop login,
 * and the activity then finishes.
 */
package com.fenratia.cdfbeauty.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dradator.shopcore.open.api.SQShopApi
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    @JvmField
    var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The final false disables the SDK's app signature check.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi!!.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest callback, since a running instance can
        // be reused rather than recreated.
        setIntent(intent)
        wxApi!!.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {}
    override fun onResp(baseResp: BaseResp) {
        if (baseResp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast relies on the type check above, because a mini-program launch response is a
            // WXLaunchMiniProgram.Resp.
            val reqData: String = (baseResp as WXLaunchMiniProgram.Resp).extMsg
            SQShopApi.wechatMiniPay(reqData)
        } else if (baseResp is SendAuth.Resp) {
            SQShopApi.wechatLogin(baseResp)
        }
        // Runs for every response, handled or not, so the activity closes after any result.
        finish()
    }

}
