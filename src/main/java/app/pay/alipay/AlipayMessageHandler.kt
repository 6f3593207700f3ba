/*
 * Reads the payment result map that AlipayTask posts and reports it to the adapter's listener:
 * code 0 on success, -1 otherwise.
 */
package app.pay.alipay

import android.os.Handler
import android.os.Message
import android.text.TextUtils

class AlipayMessageHandler(private val owner: AlipayAdapter) : Handler.Callback {

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message): Boolean {

        // The message obj must be the map from payV2; any other type throws ClassCastException
        // here.
        val result = msg.obj as Map<String?, String?>
        var resultStatus: String? = null
        var resultInfo: String? = null
        var memo: String? = null
        for (key in result.keys) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = result[key]
            } else if (TextUtils.equals(key, "result")) {
                resultInfo = result[key]
            } else if (TextUtils.equals(key, "memo")) {
                memo = result[key]
            }
        }

        when {
            // Only resultStatus "9000" counts as success; a missing key leaves null, which falls
            // to failure.
            TextUtils.equals(resultStatus, "9000") -> {
                //支付成功
                owner.listener?.callback(0, "")
            }
            else -> {
                //支付失败
                owner.listener?.callback(-1, "")
            }
        }

        return true
    }


}
