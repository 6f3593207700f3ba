/*
 * Serves as the login listener of a WeChatManager registered on EventBus. Unregistering on both
 * branches means each registration yields one reply, and any code other than ERR_OK, a cancel
 * included, goes to error.
 */
package callbacks

import com.dradator.shopcore.adapter.third.ILoginListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.apache.cordova.CallbackContext
import org.greenrobot.eventbus.EventBus
import wechat.WeChatManager

/**
 * Hands a WeChat login result to JS (ERR_OK: success with the auth code, else error with the
 * message) and stops the manager listening.
 */
class WeChatLoginCallback(private val callbackContext: CallbackContext?, private val manager: WeChatManager) : ILoginListener {
    override fun callback(callbackId: Int, parameters: String) {
        if (callbackId == BaseResp.ErrCode.ERR_OK) callbackContext?.success(parameters) else callbackContext?.error(parameters)
        EventBus.getDefault().unregister(manager)
    }
}
