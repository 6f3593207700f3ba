/*
 * Describes a WeChat mini program to open: its id, page path, program type and extra data.
 */
package com.dradator.shopcore.model

open class WeChatMiniModel {
    var extData: String? = null
    /** 打开的小程序 ID  */
    var userName: String? = null
    /** 打开的页面路径  */
    var path: String? = null
    /**
     * 可选打开 开发版，体验版和线上版本
     */
    var miniProgramType: Int = 0

    constructor()
}
