/*
 * Builds a WeChat webpage share from the model's URL and title once the thumbnail bytes arrive
 * through callback, and sends it to a single chat through the manager's api.
 */
package wechat

import com.dradator.shopcore.model.WeChatMiniShareModel
import com.dradator.shopcore.utils.CommonCallBack
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

internal class WebpageShareCallback(val model: WeChatMiniShareModel, val manager: WeChatManager) : CommonCallBack<ByteArray> {

    override fun callback(data: ByteArray) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = model.webpageUrl
        val msg = WXMediaMessage(webpage)
        msg.title = model.title
        msg.thumbData = data
        val req = SendMessageToWX.Req()
        // The "webpage" suffix keeps this transaction tag distinct from a mini-program share sent
        // in the same millisecond.
        req.transaction = System.currentTimeMillis().toString() + "webpage"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        manager.api.sendReq(req)
    }

    override fun cancel() {}
}
