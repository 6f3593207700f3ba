package com.dradator.shopcore.model

class H5PageModel {
    var mchid: Int = 0      //商户ID

    var isMiniApp: Int = 1      //是否小程序：1-是，0-否
    var isBuyerApp: Int = 1     //是否买家端：1-是，0-否

    /**
     * Snapshot taken at construction; later Debug.isDebug changes are not reflected here.
     */
    var isDebug: Int = Debug.isDebug      //调试模式

    var lang: String = "zh_CN"             //语言代码

    var deviceId: String = ""  //本地设备ID
    var cookieId: String = ""  //cookie ID
}
