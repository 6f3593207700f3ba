/*
 * Holds one shared App instance whose chainable setters write global values into AppConfig static
 * fields, such as merchant ids, domains, locale and schemes. build() first applies any debug
 * config JSON saved under DEBUGDATA. It then creates the PagesManager instance and finally
 * restores CURRENT_MCH_ID from the buyer_sp MCHID preference. setMchId writes to that same
 * preference when the merchant id changes, and also requests the shop style config.
 */
package com.dradator.shopcore

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import app.util.DeviceUtils

import com.dradator.shopcore.manager.PagesManager
import com.dradator.shopcore.manager.SkinManager
import com.dradator.shopcore.manager.SkinSubscriber
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.ConfigModel
import com.dradator.shopcore.utils.AppUtil
import com.dradator.shopcore.utils.GsonUtil
import com.dradator.shopcore.utils.PreferenceUtil
import com.dradator.shopcore.utils.WebUrls
import shop.request.ShopRequest

class App private constructor() {
    fun build(): Unit {
        // Stored DEBUGDATA JSON that parses is applied with keepCurrentMchId true, so setMchId is skipped on
        // this path.
        val content = PreferenceUtil.getString("DEBUGDATA","")
        if(!TextUtils.isEmpty(content)){
            val  model= GsonUtil.fromJson(content,ConfigModel::class.java)
            if (model!=null){
                setConstants(model,true)
            }
        }
        loadAppConfig()
        PagesManager.getInstance()
        // Runs last, so it overrides any CURRENT_MCH_ID set earlier. When MCHID was never saved,
        // the APP_MCH_ID in force after the debug config is used instead.
        AppConfig.CURRENT_MCH_ID = DeviceUtils.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE).getInt("MCHID", AppConfig.APP_MCH_ID)
    }

    private var appConfig: AppConfig? = null

    /**
     * True only for the com.cdfgkhm.shopcambodia package when its signature is neither the listed
     * value nor -1. Any other package, or either of those two signatures, gives false.
     */
    private fun isCdfgkhmGoogle(): Boolean {
        if (!DeviceUtils.appContext.packageName.equals("com.cdfgkhm.shopcambodia")) {
            return false
        }
        val appSignature: String = AppUtil.getAppSignature(DeviceUtils.appContext)
        if (appSignature.equals("fbbe502993b9977e4f705635dcf5b153")) {
            return false
        }
        return !appSignature.equals("-1")
    }

    fun getAppConfig(): AppConfig? {
        return appConfig
    }
    /**
     * Each setter returns this, so calls can be chained on getInstance().
     */
    fun setAppMchId(mchId: Int): App {
        AppConfig.APP_MCH_ID = mchId
        return this
    }
    fun setCdfi( cdfi:Int):App{
        AppConfig.IS_CDFI=cdfi
        return this
    }
    fun setConstants(
        configModel: ConfigModel?,
        keepCurrentMchId: Boolean
    ): Unit {
        // configModel must be non-null, because !! throws on null. A mchId of 0 or less is
        // replaced by the current APP_MCH_ID; for example, mchId -1 with APP_MCH_ID 42 leaves
        // APP_MCH_ID at 42.
        if (configModel!!.mchId <= 0) {
            configModel.mchId = AppConfig.APP_MCH_ID
        }
        AppConfig.APP_MCH_ID = configModel.mchId
        // With keepCurrentMchId true, only APP_MCH_ID changes. CURRENT_MCH_ID and the persisted MCHID stay as
        // they are.
        if (!keepCurrentMchId) {
            setMchId(AppConfig.APP_MCH_ID)
        }
        // The four domain fields are copied as a group, gated only on domain being non-empty. The
        // other three are copied as they are, even when empty.
        if (!TextUtils.isEmpty(configModel.domain)) {
            AppConfig.WWW_DOMAIN = configModel.domain
            AppConfig.WWW_H5_DOMAIN = configModel.h5Domain
            AppConfig.WWW_S1_DOMAIN = configModel.s1Domain
            AppConfig.WWW_YLOG_DOMAIN = configModel.ylogDomain
        }
        if (!TextUtils.isEmpty(configModel.h5BaseUrl)) {
            WebUrls.pageBaseUrl = configModel.h5BaseUrl
        }
        // These two ints are copied unconditionally, whereas the string fields keep their old
        // value when the model's value is empty.
        AppConfig.IS_CDFI = configModel.isCdfi
        AppConfig.IS_PLATFORM = configModel.isPlatform
        if (!TextUtils.isEmpty(configModel.locale)) {
            AppConfig.DEFAULT_LOCALE = configModel.locale
        }
    }

    fun setDeeplinkScheme(deeplinkScheme:String):App{
        AppConfig.DEEPLINK_SCHEME = deeplinkScheme
        return this
    }
    fun setDefaultLocale(locale: String?): App {
        // A null or empty locale falls back to zh_CN.
        AppConfig.DEFAULT_LOCALE =
            if (TextUtils.isEmpty(locale)) "zh_CN" else locale
        return this
    }

    fun setDomain(domain: String?): App {
        AppConfig.WWW_DOMAIN = domain
        return this
    }

    fun setEnName(enName: String?): App {
        AppConfig.EN_NAME = enName
        return this
    }

    fun setEnableSA(enableSA:Int):App{
        AppConfig.ENABLE_SA = enableSA
        return this
    }
    fun setH5Domain(h5Domain: String?): App {
        AppConfig.WWW_H5_DOMAIN = h5Domain
        return this
    }

    fun setICPCode(icpCode: String?): App {
        AppConfig.ICPCODE = icpCode
        return this
    }

    fun setICPName(icpName: String?): App {
        AppConfig.ICPNAME = icpName
        return this
    }


    /**
     * mchId <= 0 is ignored, and platform or SDK mode never changes CURRENT_MCH_ID here. Otherwise a
     * different id requests the shop style config and persists MCHID synchronously with commit.
     */
    fun setMchId(mchId: Int): App {
        if (mchId <= 0) {
            return this
        }
        if (AppConfig.IS_PLATFORM != 1 && AppConfig.IS_SDK != 1) {
            // The style request and the preference write happen only when the id differs from the
            // current one. Calling again with the same id just reassigns CURRENT_MCH_ID.
            if (AppConfig.getCurrentMchId() != mchId) {
                val skinManager = SkinManager.getInstance()
                val subscriber = SkinSubscriber(skinManager, DeviceUtils.appContext)
                // The request carries null parameters, and its response goes to a SkinSubscriber
                // bound to the SkinManager instance.
                ShopRequest.getInstance().requestData("api/prod/shopStyleConfig", null, subscriber)
                val edit: SharedPreferences.Editor =
                    DeviceUtils.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE).edit()
                edit.putInt("MCHID", mchId)
                edit.commit()
            }
            AppConfig.CURRENT_MCH_ID = mchId
        }
        return this
    }

    fun setMemberMode(memberMode: Int): App {
        AppConfig.IS_MEMBER_MODE = memberMode
        return this
    }

    fun setS1Domain(s1Domain: String?): App {
        AppConfig.WWW_S1_DOMAIN = s1Domain
        return this
    }

    fun setSDK(sdk:Int): App {
        AppConfig.IS_SDK = sdk
        return this
    }

    fun setScheme(scheme: String?): App {
        AppConfig.SCHEME = scheme
        return this
    }

    fun setWechatAppId(str: String?): App {
        // When that package and signature check passes, the WeChat app id is cleared to an empty
        // string, whatever str holds.
        if (isCdfgkhmGoogle()) {
            AppConfig.WECHAT_APP_ID = ("")
            return this
        }
        AppConfig.WECHAT_APP_ID = (str)
        return this
    }

    fun setYLogDomain(ylogDomain: String?): App {
        AppConfig.WWW_YLOG_DOMAIN = ylogDomain
        return this
    }

    companion object {
        /**
         * Created eagerly, and the constructor is private, so getInstance is the only way to
         * obtain it. The instance itself holds only appConfig, while the setters write to
         * AppConfig statics.
         */
        private val instance = App()

        @JvmStatic
        fun getInstance(): App {
            return instance
        }
    }

    private fun loadAppConfig() {
    }
}
