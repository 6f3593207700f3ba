/*
 * Forwards WeChat login, payment and mini-program payment results onto the default EventBus as
 * MessageEvent objects. Subscribers tell them apart by the numeric code: 4 for login, 3 for pay,
 * and 10 for mini-program pay, which carries a String payload.
 */
package com.dradator.shopcore.utils

import androidx.annotation.Keep
import com.dradator.shopcore.model.MessageEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.greenrobot.eventbus.EventBus

@Keep
class ThirdHelper private constructor() {
    companion object {
        @Keep
        @JvmStatic
        fun wechatLogin(resp: BaseResp) {
            EventBus.getDefault().post(MessageEvent(4, resp))
        }

        @Keep
        @JvmStatic
        fun wechatPay(resp: BaseResp) {
            EventBus.getDefault().post(MessageEvent(3, resp))
        }

        @JvmStatic
        fun wechatMiniPay(resp: String) {
            EventBus.getDefault().post(MessageEvent(10, resp))
        }
    }
}
