/*
 * Runs AlipayTask on a new thread; its result comes back through handler to AlipayMessageHandler
 * on this looper.
 */
package app.pay.alipay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.dradator.shopcore.adapter.third.PayAdapter

class AlipayAdapter(context: Activity?) : PayAdapter(context) {
    lateinit var handler:Handler

    init {
        // The constructing thread must have a Looper, or !! throws.
        handler = Handler(Looper.myLooper()!!, AlipayMessageHandler(this))
    }

    override fun pay(data: Any?) {
        //异步处理
        val payRunnable = AlipayTask(this, data)
        val thread = Thread(payRunnable)
        thread.start()
    }

}
