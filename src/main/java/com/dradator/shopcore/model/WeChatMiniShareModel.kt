/*
 * Adds share-message fields to the mini program target: a fallback link, a title and a cover image
 * URL.
 */
package com.dradator.shopcore.model

class WeChatMiniShareModel : WeChatMiniModel() {
    var webpageUrl: String? = ""//低版本微信分享打开的链接
    var title: String? = ""//小程序消息title
    var thumbUrl: String? = ""//小程序消息封面图片
}
