/*
 * Holds single-sign-on user data plus a sign and its timestamp; every field starts as an empty
 * string, but only the profile fields accept null.
 */
package com.dradator.shopcore.open

class SQSsoModel {
    var userUUID: String = ""
    var nickname: String? = ""
    var avatar: String? = ""
    var cryptedMobile: String? = ""
    var mobileAreaCode: String? = ""
    var signTimestamp: String = ""
    var sign: String = ""
}
