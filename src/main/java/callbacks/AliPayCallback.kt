/*
 * Called once per Alipay attempt. The adapter is released on success and error alike, and a null
 * callbackContext still releases it while sending nothing to JS.
 */
package callbacks

import com.dradator.shopcore.adapter.third.IPayListener
import com.dradator.shopcore.adapter.third.PayAdapter
import org.apache.cordova.CallbackContext

/**
 * Hands an Alipay result to JS (0 = paid: success, else error) and releases the adapter.
 */
class AliPayCallback(private val callbackContext: CallbackContext?, private val payAdapter: PayAdapter) : IPayListener {
    override fun callback(callbackId: Int, status: String) {
        if (callbackId == 0) callbackContext?.success(status) else callbackContext?.error(status)
        payAdapter.release()
    }
}
