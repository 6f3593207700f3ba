/*
 * Serves as the IPayListener of a WeChatManager registered on EventBus. Both branches unregister
 * it, so each registration delivers one result, and a null callbackContext still unregisters while
 * sending nothing.
 */
package callbacks

import com.dradator.shopcore.adapter.third.IPayListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.apache.cordova.CallbackContext
import org.greenrobot.eventbus.EventBus
import wechat.WeChatManager

/**
 * Hands a mini program pay result to JS (ERR_OK: success, else error) and stops the manager listening.
 */
class MiniProgramCallback(private val callbackContext: CallbackContext?, private val manager: WeChatManager) : IPayListener {
    override fun callback(callbackId: Int, status: String) {
        if (callbackId == BaseResp.ErrCode.ERR_OK) callbackContext?.success(status) else callbackContext?.error(status)
        EventBus.getDefault().unregister(manager)
    }
}
