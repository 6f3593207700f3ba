/*
 * Keeps the current account as a JSON object parsed from the preference "sqidentity", and a card
 * number from "SDK_CARD_NO_KEY". saveAccount writes new JSON and reloads it through
 * loadAccount(false); setCardNo stores the card number. In SDK mode either one posts
 * MessageEvent(12) when the stored value changes. Login state comes from a non-empty
 * "AccessToken".
 */
package com.dradator.shopcore.manager

import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.utils.PreferenceUtil
import chat.ChatManager
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class AccountManager {

    /**
     * The instance is created when InstanceHolder is first accessed, which is the first
     * getInstance call.
     */
    object InstanceHolder {  //单例
        val instance: AccountManager = AccountManager()
    }

    companion object {
        @JvmStatic
        fun getInstance(): AccountManager = InstanceHolder.instance
    }

    lateinit var accountJsonObject: JSONObject//服务器获取的原始数据
    lateinit var memno: String //sdk用的商城实体卡号

    /**
     * Runs loadAccount(true) so that both lateinit fields are set before any other member reads
     * them.
     */
    init {
        loadAccount(true)
    }

    fun getAccessToken(): String {
        return if (accountJsonObject.has("AccessToken")) {
            accountJsonObject.optString("AccessToken") ?: ""
        } else {
            ""
        }
    }

    //缓存 accountInfo
    fun loadAccount(isInit: Boolean) {
        // The default "{}" parses to an empty object, so a fresh install reads as logged out.
        val accountInfo = PreferenceUtil.getString("sqidentity", "{}")
        // Pre load jpush
        if (AppConfig.IS_PLATFORM == 1 && !isInit) {
            val previousAccountInfo = accountJsonObject.toString()
            if (previousAccountInfo != accountInfo) {
                ChatManager.instance.loadJPush()
            }
        }
        memno = PreferenceUtil.getString("SDK_CARD_NO_KEY", "")
        accountJsonObject = JSONObject(accountInfo)
        // Pre load jpush
        if (AppConfig.IS_PLATFORM == 1 && isInit && this.isLoggedIn()) {
            ChatManager.instance.loadJPush()
        }
    }

    fun saveAccount(accountInfo: String?) {
        var accountJson = accountInfo
        // A null or empty argument stores "{}", which logs the account out.
        if (accountJson == null || accountJson.isEmpty()) {
            accountJson = "{}"
        }
        var shouldReload = false
        // Decided before the write and reload, because loadAccount replaces accountJsonObject.
        if (AppConfig.IS_SDK == 1 && this.accountJsonObject.toString() != accountJson) {
            shouldReload = true
        }
        PreferenceUtil.putValue(accountJson, "sqidentity")
        loadAccount(false)
        if (shouldReload) {
            EventBus.getDefault().post(MessageEvent(12))
        }
    }


    fun setCardNo(cardNo: String){
        // The value is always stored, but the event is posted only on change: setting "A" twice
        // posts once.
        var shouldReload = true
        if (this.memno == cardNo) shouldReload = false
        this.memno = cardNo
        PreferenceUtil.putValue(cardNo, "SDK_CARD_NO_KEY");
        if (shouldReload) {
            EventBus.getDefault().post(MessageEvent(12))
        }
    }

    /** The account's fields, passed to H5 pages as common parameters. */
    fun getParams(): JSONObject = accountJsonObject

    /**
     * For example, {"AccessToken":""} gives false, and {"AccessToken":"x"} gives true.
     */
    fun isLoggedIn() :Boolean{
        return if (accountJsonObject == null)  false else
        getAccessToken() != null && getAccessToken().length > 0
    }
}
