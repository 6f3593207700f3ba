/*
 * Holds domains, merchant flags, H5 base URL and locale; unset values stay empty or zero.
 */
package com.dradator.shopcore.model

class ConfigModel {
    var domain: String = ""
    var h5Domain: String = ""
    var s1Domain: String = ""
    var ylogDomain: String = ""
    var mchId: Int = 0
    var isPlatform: Int = 0
    var isCdfi: Int = 0
    var h5BaseUrl = ""
    var locale: String = ""
}
