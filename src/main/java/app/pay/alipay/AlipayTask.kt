/*
 * Calls the Alipay SDK on a worker thread and posts its result map to the adapter's handler.
 */
package app.pay.alipay

import android.app.Activity
import android.os.Message
import com.alipay.sdk.app.PayTask

class AlipayTask(
    private val owner: AlipayAdapter,
    private val orderInfo:Any?
): Runnable {

    override fun run() {
        //参数是支付宝的orderInfo数据
        val alipay = PayTask(owner.context as Activity?)
        //调用支付接口，获取支付结果
        //"payV2"是支付接口  不要做修改
        val result = alipay.payV2(orderInfo as String, true)
        val msg = Message()
        msg.obj = result
        owner.handler.sendMessage(msg)

    }

}
