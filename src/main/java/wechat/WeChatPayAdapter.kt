/*
 * Implements PayAdapter for WeChat by turning a WeChatPayModel into a PayReq sent through a
 * WeChatManager that the adapter creates. The payment result comes back through the manager's
 * EventBus subscriber, which calls the listener handed over in setListener. That listener
 * therefore has to be set before the result arrives. release unregisters the manager from the bus.
 */
package wechat

import android.app.Activity
import android.widget.Toast
import com.fenratia.cdfbeauty.R
import app.util.DeviceUtils
import com.dradator.shopcore.adapter.third.IPayListener
import com.dradator.shopcore.adapter.third.PayAdapter
import com.dradator.shopcore.model.WeChatPayModel
import com.tencent.mm.opensdk.modelpay.PayReq
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付
 */
class WeChatPayAdapter : PayAdapter {

    var manager: WeChatManager? = null

    constructor(activity: Activity?) : super(activity) {
        this.manager = WeChatManager(activity)
    }

    override fun setListener(listener: IPayListener) {
        this.listener = listener
        // The manager's subscriber calls only its own payListener, so the listener is copied there
        // as well.
        manager?.payListener = listener
    }

    override fun pay(data: Any?) {
        val manager = manager ?: return
        // Without an app id the manager never created api, so this check must come before any use
        // of it; the user sees a toast and no listener is called.
        if (manager.appId.isNullOrEmpty()) {
            DeviceUtils.appContext?.let {
                Toast.makeText(it, R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT).show()
            }
            return
        }

        // Precondition: data must be a WeChatPayModel, or this cast throws.
        val model = data as WeChatPayModel
        val payReq = PayReq()
        payReq.appId = manager.appId
        payReq.partnerId = model.merchantId
        payReq.prepayId = model.payToken
        payReq.nonceStr = model.nonceStr
        payReq.timeStamp = model.timeStamp
        payReq.packageValue = model.packageValue
        payReq.sign = model.sign
        payReq.signType = model.signType
        payReq.extData = "DRADATOR"
        manager.api.sendReq(payReq)
    }

    override fun release() {
        // This ends delivery of bus events to the manager, and with it the listener callbacks.
        manager?.let { EventBus.getDefault().unregister(it) }
    }
}
