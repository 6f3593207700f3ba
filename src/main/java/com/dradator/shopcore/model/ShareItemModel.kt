/*
 * Share payload selected by type, holding link, text, image, path and title strings.
 */
package com.dradator.shopcore.model

/**
 * Equality and hashCode use only type; the body fields are ignored.
 */
data class ShareItemModel(var type: Int) : java.io.Serializable {
    var miniProgramType: Int = 0
    var link: String = ""       //链接
    var text: String = ""       //文本内容
    var picUrl: String = ""     //图片路径
    var userName: String = ""
    var path: String = ""       //页面路径
    var title: String = ""      //分享标题
    var thumbUrl: String = ""   //封面图片路径
    var webpageUrl: String = "" //网页链接
}
