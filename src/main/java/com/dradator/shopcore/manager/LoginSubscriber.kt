/*
 * Handles the login response. On success it serializes the AccountModel with Gson, saves it
 * through AccountManager and reports to the listener. On error it reports -1 with the message.
 * getTypeReference tells the base callback to parse the response into AccountModel.
 */
package com.dradator.shopcore.manager

import android.content.Context
import app.http.BaseCallback
import com.alibaba.fastjson.TypeReference
import com.dradator.shopcore.model.AccountModel
import com.dradator.shopcore.open.api.SQShopApi
import com.dradator.shopcore.utils.GsonUtil

class LoginSubscriber(
    private val accountManager: AccountManager,
    private val loginListener: SQShopApi.ILoginListener?,
    context: Context
) : BaseCallback(context) {

    override fun onNext(data: Any) {
        val res = data as AccountModel
        accountManager.saveAccount(GsonUtil.toJson(res))
        // A successful response alone is not enough: an account without an AccessToken still
        // reports -1.
        loginListener?.onLoad(if (accountManager.isLoggedIn()) 0 else -1, "")
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        super.onError(errorCode, errorMsg)
        loginListener?.onLoad( -1,errorMsg)
    }

    internal class AccountTypeReference : TypeReference<AccountModel>() {}

    override fun getTypeReference(): TypeReference<AccountModel> {
        return AccountTypeReference()
    }
}
