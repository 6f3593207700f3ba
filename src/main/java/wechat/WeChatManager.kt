/*
 * Wraps the WeChat OpenSDK api for one activity and turns results posted on the default EventBus
 * into calls on the pay and login listeners. The api is created and the instance registered only
 * when the configured app id is non-empty. Callers set payListener or loginListener, send requests
 * through api, and onMessageEvent then dispatches by event code on the main thread. Unregistering
 * is left to the owner, as WeChatPayAdapter.release does.
 */
package wechat

import android.app.Activity
import com.dradator.shopcore.adapter.third.ILoginListener
import com.dradator.shopcore.adapter.third.IPayListener
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.MessageEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * 微信
 */
class WeChatManager(activity: Activity?) {

    /**
     * This is left uninitialized when appId is empty, and reading it then throws, so callers test
     * appId first.
     */
    lateinit var api: IWXAPI
    var appId: String? = AppConfig.WECHAT_APP_ID
    var payListener: IPayListener? = null
    var loginListener: ILoginListener? = null

    init {
        if (!appId.isNullOrEmpty()) {
            this.api = WXAPIFactory.createWXAPI(activity, appId)
            // Registering here is what lets onMessageEvent receive results, and the bus holds this
            // instance until it is unregistered.
            EventBus.getDefault().register(this)
        }
    }

    fun isAppAvailable(): Boolean {
        // This returns before touching api, which does not exist when appId is empty.
        if (appId.isNullOrEmpty()) return false
        return api.isWXAppInstalled
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent?) {
        // Code 3 carries a payment BaseResp: ERR_OK reports an empty message, a cancel gives a
        // fixed text, and any other code passes errStr or a default text.
        if (event != null && event.code == 3) {
            // When the event has no data, the method returns without calling any listener.
            val resp = (event.data ?: return) as BaseResp
            val code = resp.errCode
            when (code) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> payListener?.callback(BaseResp.ErrCode.ERR_USER_CANCEL, "取消支付")
                BaseResp.ErrCode.ERR_OK -> payListener?.callback(BaseResp.ErrCode.ERR_OK, "")
                else -> payListener?.callback(code, resp.errStr ?: "支付失败")
            }
        } else if (event != null && event.code == 4) {
            // Code 4 carries a SendAuth.Resp; on success the listener receives the authorization
            // code resp.code in place of a message.
            val resp = (event.data ?: return) as SendAuth.Resp
            val code = resp.errCode
            when (code) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> loginListener?.callback(BaseResp.ErrCode.ERR_USER_CANCEL, "取消授权")
                BaseResp.ErrCode.ERR_OK -> loginListener?.callback(BaseResp.ErrCode.ERR_OK, resp.code)
                else -> loginListener?.callback(code, resp.errStr ?: "授权失败")
            }
        } else if (event != null && event.code == 10) {
            val resp = event.data ?: return
            // Code 10 data without a brace is treated as a failure with code -1.
            if (!resp.toString().contains("{")) {
                payListener?.callback(-1, "")
            } else {
                // JSONObject throws if the text contains a brace but is not valid JSON. optInt
                // reads a missing errCode as 0, so {"errCode":0} and {} both count as ERR_OK,
                // while {"errCode":5} gives -1.
                val errCode = JSONObject(resp.toString()).optInt("errCode")
                if (errCode == 0) {
                    payListener?.callback(BaseResp.ErrCode.ERR_OK, "")
                } else {
                    payListener?.callback(-1, "")
                }
            }
        }
    }
}
