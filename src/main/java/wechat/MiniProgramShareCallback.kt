/*
 * Builds a WeChat mini-program share message once the thumbnail bytes arrive through callback,
 * filling it from the WeChatMiniShareModel given at construction, and sends it to a single chat
 * through the manager's api.
 */
package wechat

import com.dradator.shopcore.model.WeChatMiniShareModel
import com.dradator.shopcore.utils.CommonCallBack
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

internal class MiniProgramShareCallback(val model: WeChatMiniShareModel, val manager: WeChatManager) : CommonCallBack<ByteArray> {

    override fun callback(data: ByteArray) {
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = model.webpageUrl // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = model.miniProgramType// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = model.userName            // 小程序原始id
        miniProgramObj.path = model.path          //小程序页面路径

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = model.title       // 小程序消息title
        msg.thumbData = data // 小程序消息封面图片

        val req = SendMessageToWX.Req()
        // The transaction tag is the current time in milliseconds plus a fixed suffix, so it stays
        // distinct from a webpage share sent in the same millisecond.
        req.transaction = System.currentTimeMillis().toString() + "miniProgram"
        req.message = msg
        // WXSceneSession sends the share to a one-to-one chat rather than to moments or favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession
        // api is only initialized when the manager has a non-empty appId, so the caller must check
        // that first or this line throws.
        manager.api.sendReq(req)
    }

    override fun cancel() {}
}
