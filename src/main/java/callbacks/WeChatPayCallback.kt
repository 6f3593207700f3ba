/*
 * Ends a WeChat payment. Every code other than ERR_OK, a user cancel included, reaches JS as an
 * error, and the adapter is released after either reply, even with no callbackContext.
 */
package callbacks

import com.dradator.shopcore.adapter.third.IPayListener
import com.dradator.shopcore.adapter.third.PayAdapter
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.apache.cordova.CallbackContext

/**
 * Hands a WeChat pay result to JS (ERR_OK: success, else error with the message) and releases the adapter.
 */
class WeChatPayCallback(private val callbackContext: CallbackContext?, private val payAdapter: PayAdapter) : IPayListener {
    override fun callback(callbackId: Int, status: String) {
        if (callbackId == BaseResp.ErrCode.ERR_OK) callbackContext?.success(status) else callbackContext?.error(status)
        payAdapter.release()
    }
}
