/*
 * A PayAdapter whose pay call does nothing, so no listener is notified.
 */
package app.pay.adapter

import android.app.Activity
import com.dradator.shopcore.adapter.third.PayAdapter

class NullPayAdapter(context: Activity?) : PayAdapter(context) {

    override fun pay(data: Any?) {
        // 空实现，不做任何支付处理
    }

}
