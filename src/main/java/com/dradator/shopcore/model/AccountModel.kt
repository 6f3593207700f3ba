/*
 * Account and session fields carried by a BaseResponse.
 */
package com.dradator.shopcore.model

import com.google.gson.annotations.SerializedName

class AccountModel : BaseResponse() {
    var userId: Int = 0
    var loginSession: String = ""

    /**
     * Gson maps the JSON key "AccessToken" or "accessToken" here.
     */
    @SerializedName(value = "AccessToken", alternate = ["accessToken"])
    var AccessToken: String = ""

    var cookieId: String = ""
    var deviceId: String = ""
    var openId: String = ""
    var unionId: String = ""
}
