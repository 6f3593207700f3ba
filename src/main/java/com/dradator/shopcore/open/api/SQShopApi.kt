/*
 * Gives a host app one static entry point to set up the shop SDK, register callbacks, log users in
 * by single sign-on, open shop pages or fragments, and pass WeChat results back in.
 * registerShopConfig and registerShop create the ShopSdk held in shopCoreManager, and most other
 * methods check that field and quietly do nothing while it is null, so registration has to come
 * first. Listener setters write into static fields on ShopSdk and return the companion so calls
 * can be chained. sso turns the user data into JSON, posts it as one form field to a login
 * endpoint, and passes the mapped response to a LoginSubscriber that was given the caller's
 * listener.
 */
package com.dradator.shopcore.open.api

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.dradator.shopcore.manager.AccountManager
import com.dradator.shopcore.manager.LoginSubscriber
import com.dradator.shopcore.manager.PagesManager
import com.dradator.shopcore.manager.ShopSdk
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.model.StoreModel
import com.dradator.shopcore.open.ImageLoadEngine
import com.dradator.shopcore.open.SQShopConfig
import com.dradator.shopcore.open.SQShopConfigModel
import com.dradator.shopcore.open.SQSsoModel
import com.dradator.shopcore.ui.CordovaFragment
import com.dradator.shopcore.utils.GsonUtil
import com.dradator.shopcore.utils.PreferenceUtil
import com.dradator.shopcore.utils.ThirdHelper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import app.http.ObservableSchedulers
import app.http.TypeReferenceMapper
import http.UrlManager
import kotlin.jvm.JvmStatic
import okhttp3.FormBody
import okhttp3.HttpUrl
import org.apache.cordova.LOG
import org.greenrobot.eventbus.EventBus
import shop.request.ShopRequest
import app.util.DeviceUtils

open class SQShopApi {

    /**
     * sso itself calls onLoad with -1 and a message when the user id is empty, and with 0 and an
     * empty message when a login exists and is not forced; other results come through
     * LoginSubscriber.
     */
    interface ILoginListener {
        fun onLoad(code: Int, msg: String)
    }

    /**
     * One interface serves the home, login, user center and bind-card-number callbacks, and each
     * is kept in its own ShopSdk static field.
     */
    interface IPageLoadListener {
        fun onLoad(context: Context)
    }

    /**
     * Stored by addPayResultListener in ShopSdk.payResultListener as the cashier's result
     * callback.
     */
    interface IPayResultListener {
        fun onResult(
            context: Context,
            type: Int,
            msg: String
        )
    }

    /**
     * Passed to ShopSdk.openPage together with a query string; the pushPage methods below use
     * PRODUCT, CART, PAY and ORDER_LIST.
     */
    enum class SQShopPageType {
        /**
         * 商品详情
         */
        SQ_SHOP_PAGE_PRODUCT,

        /**
         * 购物车
         */
        SQ_SHOP_PAGE_CART,

        /**
         * 订单列表
         */
        SQ_SHOP_PAGE_ORDER_LIST,

        /**
         * 订单详情
         */
        SQ_SHOP_PAGE_ORDER_DETAIL,

        /**
         * 公司收藏
         */
        SQ_SHOP_PAGE_COLLECT,

        /**
         * 优惠卷
         */
        SQ_SHOP_PAGE_COUPONS,

        /**
         * 公司分类详情
         */
        SQ_SHOP_PAGE_CATEGORY_DETAIL,

        /**
         * 收银台
         */
        SQ_SHOP_PAGE_PAY
    }

    /**
     * Passed to ShopSdk.openTab; the one-argument pushPageTabs always picks HOME.
     */
    enum class SQShopTabType {
        /**
         * 购物车
         */
        SQ_SHOP_TAB_CART,

        /**
         * 首页
         */
        SQ_SHOP_TAB_HOME,

        /**
         * 订单列表
         */
        SQ_SHOP_TAB_ORDER_LIST
    }

    companion object {
        /**
         * Set in this class only by registerShop, and logout leaves it as it is; a non-null value
         * is what the other methods treat as "registered".
         */
        var shopCoreManager: ShopSdk? = null

        /**
         * 店铺导购--SDK配置类
         * @param context        context
         * @param sqShopModel    店铺初始化配置
         */
        @JvmStatic
        fun registerShopConfig(context: Context, sqShopModel: SQShopConfig) {
            // A config that is already a SQShopConfigModel is used unchanged; any other
            // SQShopConfig is copied into a new model, but only mchId, wxAppId, isMemberMode and
            // deeplinkScheme carry over. This path always passes globalModel 1.
            if (sqShopModel is SQShopConfigModel) {
                registerShop(context, sqShopModel, 1)
            } else {
                val model = SQShopConfigModel(sqShopModel.mchId)
                model.wxAppId = sqShopModel.wxAppId
                model.isMemberMode = sqShopModel.isMemberMode
                model.deeplinkScheme = sqShopModel.deeplinkScheme
                registerShop(context, model, 1)
            }
        }

        /**
         * 店铺导购--SDK配置类
         * @param context          context
         * @param sqShopConfig     店铺初始化配置
         */
        @JvmStatic
        fun registerShop(context: Context, sqShopConfig: SQShopConfigModel, globalModel: Int) {
            // The application context is stored instead of the caller's context, and each call
            // replaces the earlier ShopSdk instance.
            shopCoreManager = ShopSdk(context.applicationContext, sqShopConfig, globalModel)
        }

        /**
         * 店铺导购--监听mShopCoreManager里HomeListener接口
         * @param homeListener  Listener
         */
        @JvmStatic
        fun addHomeListener(homeListener: IPageLoadListener): Companion {
            // Before registration the listener is dropped without error; afterwards it goes into a
            // static on ShopSdk, so a later re-registration does not clear it. Returning the
            // companion allows addHomeListener(a).addLoginListener(b).
            if (shopCoreManager != null) {
                ShopSdk.homeListener = homeListener
            }
            return this
        }

        /**
         * 店铺导购--监听mShopCoreManager里LoginListener接口
         * @param loginListener  Listener
         */
        @JvmStatic
        fun addLoginListener(loginListener: IPageLoadListener): Companion {
            // Same rule as addHomeListener: ignored until registered, then stored statically.
            if (shopCoreManager != null) {
                ShopSdk.loginListener = loginListener
            }
            return this
        }

        /**
         * 店铺导购--监听mShopCoreManager里UserCenterListener接口
         * @param userCenterListener  Listener
         */
        @JvmStatic
        fun addUserCenterListener(userCenterListener: IPageLoadListener): Companion {
            // Ignored until registered, like the other listener setters.
            if (shopCoreManager != null) {
                ShopSdk.userCenterListener = userCenterListener
            }
            return this
        }

        /**
         * 店铺导购--监听mShopCoreManager里BindMemberCardNoListener接口
         * @param bindMemberCardNoListener  Listener
         */
        @JvmStatic
        fun addBindMemberCardNoListener(bindMemberCardNoListener: IPageLoadListener): Companion {
            // Ignored until registered; the card number itself is set through bindMemberCardNo.
            if (shopCoreManager != null) {
                ShopSdk.bindMemberCardNoListener = bindMemberCardNoListener
            }
            return this
        }

        /**
         * 店铺导购--监听mShopCoreManager里PayResultListener接口
         * @param payResultListener  收银台支付之后结果回调
         */
        @JvmStatic
        fun addPayResultListener(payResultListener: IPayResultListener): Companion {
            // Ignored until registered; ShopSdk keeps only the most recent payResultListener.
            if (shopCoreManager != null) {
                ShopSdk.payResultListener = payResultListener
            }
            return this
        }

        /**
         * 店铺导购--监听mShopCoreManager里ImageLoadEngine接口
         * @param imageLoadEngine  图片加载实现类
         */
        @JvmStatic
        fun setImageLoadEngine(imageLoadEngine: ImageLoadEngine): Companion {
            // Ignored until registered, so the engine must be set after registerShopConfig.
            if (shopCoreManager != null) {
                ShopSdk.imageLoadEngine = imageLoadEngine
            }
            return this
        }

        /**
         * 店铺导购--会员绑定卡号
         * @param cardNo  卡号
         */
        @JvmStatic
        fun bindMemberCardNo(cardNo: String) {
            if (shopCoreManager != null) {
                // The card number lives in AccountManager; logout later resets it to an empty
                // string.
                AccountManager.getInstance().setCardNo(cardNo)
            }
        }

        /**
         * 登录,单点登陆方式
         * @param model            单点登陆model
         * @param forceLogin       是否强制登陆
         * @param loginListener    登陆结果回调监听
         */
        @JvmStatic
        fun sso(
            model: SQSsoModel,
            forceLogin: Boolean,
            loginListener: ILoginListener?
        ) {
            // Only logs; the check below then makes the whole call a no-op, and loginListener is
            // not called in that case.
            if (shopCoreManager == null) {
                LOG.e("SQShopApi", "未初始化店铺 请在Application中进行registerShopConfig")
            }
            if (shopCoreManager != null) {
                // A null or empty userUUID reports -1 with a message and returns before any
                // request is built.
                if (TextUtils.isEmpty(model.userUUID)) {
                    loginListener?.onLoad(
                        -1,
                        "sso login faild! params need useruuid"
                    )
                    return
                }

                // A request is sent only when forceLogin is true or no account is logged in;
                // otherwise the listener gets 0 with an empty message right away.
                if (forceLogin || !AccountManager.getInstance().isLoggedIn()) {
                    // LinkedHashMap keeps insertion order, so the JSON fields come out as openId,
                    // nickname, avatar, mobileAreaCode, mobile, timestamp, sign, skipping absent
                    // ones.
                    val requestBody: MutableMap<String, String> = LinkedHashMap()
                    requestBody["openId"] = model.userUUID
                    if (model.nickname != null) {
                        requestBody["nickname"] = model.nickname!!
                    }
                    if (model.avatar != null) {
                        requestBody["avatar"] = model.avatar!!
                    }
                    // The area code and the mobile value are sent only as a pair; if either is
                    // null, neither key is added.
                    if (model.mobileAreaCode != null && model.cryptedMobile != null) {
                        requestBody["mobileAreaCode"] = model.mobileAreaCode!!
                        requestBody["mobile"] = model.cryptedMobile!!
                    }
                    // Timestamp and sign are likewise added only when both are present.
                    if (model.signTimestamp != null && model.sign != null) {
                        requestBody["timestamp"] = model.signTimestamp
                        requestBody["sign"] = model.sign
                    }
                    val loginSubscriber = LoginSubscriber(
                        AccountManager.getInstance(),
                        loginListener,
                        DeviceUtils.appContext
                    )
                    val httpClient = ShopRequest.getInstance()
                    val postData = GsonUtil.gson.toJson(requestBody)
                    // The whole map goes into one form field, so openId "u1" with nickname "n" is
                    // sent as __KEY_POST_DATA={"openId":"u1","nickname":"n"}.
                    val formBody = FormBody.Builder().add("__KEY_POST_DATA", postData).build()
                    // reads the global domain setup before posting; the results are not used
                    UrlManager.enabled
                    (UrlManager.Holder.INSTANCE.domainNameHub["globalDomainName"] as HttpUrl).toUrl().toString()
                    // The relative path is resolved by ShopRequest's apiService, and
                    // TypeReferenceMapper turns the response into the account type described by
                    // LoginSubscriber.AccountTypeReference.
                    val observable = httpClient.apiService.postBody("api/usercenter/cloudapilogin", formBody)
                        .compose(TypeReferenceMapper(httpClient, LoginSubscriber.AccountTypeReference()))
                    loginSubscriber.start()
                    // The result does not come back from sso; it reaches loginSubscriber, which
                    // was built with the account manager and the caller's listener.
                    observable.compose(ObservableSchedulers()).subscribe(loginSubscriber)
                } else {
                    loginListener?.onLoad(0, "")
                }
            }
        }

        /**
         * 判断是否登录
         * @return 是否登录
         */
        @JvmStatic
        val isLogin: Boolean
            get() = if (null == shopCoreManager) {
                // Reports false before registration even if AccountManager still holds a saved
                // account.
                false
            } else AccountManager.getInstance().isLoggedIn()

        /**
         * 拉取门店列表
         * @param callback   商品列表拉取回调
         */
        @JvmStatic
        fun loadFacade(callback: PagesManager.FacadeCallback) {
            if (shopCoreManager != null) {
                // If not registered, the callback is never called, so the caller gets no signal at
                // all.
                PagesManager.getInstance().loadFacade(callback)
            }
        }

        /**
         * 店铺导购--设置当前店铺id，storeId
         * 设置当前店铺id，
         * 设置当前店铺name，
         */
        @JvmStatic
        fun setHostStore(hostStoreId: String?, hostStoreName: String?) {
            if (shopCoreManager != null) {
                // Null id or name is accepted, and the JSON replaces whatever is stored under
                // STORE_INFO_KEY.
                val store = StoreModel()
                store.storeId = hostStoreId
                store.storeName = hostStoreName
                PreferenceUtil.putValue(GsonUtil.toJson(store), "STORE_INFO_KEY")
            }
        }

        /**
         * 退出
         */
        @JvmStatic
        fun logout() {
            if (shopCoreManager != null) {
                val accountManager = AccountManager.getInstance()
                // The account is replaced with an empty JSON object and the card number cleared
                // before MessageEvent with code 11 goes out on the default EventBus, so
                // subscribers see the already-cleared state.
                accountManager.saveAccount("{}")
                accountManager.setCardNo("")
                EventBus.getDefault().post(MessageEvent(11))
            }
        }

        /**
         * 返回微店首页
         * @param context                activity
         */
        @JvmStatic
        fun pushPageTabs(context: Context) {
            if (shopCoreManager != null) {
                // Same as pushPageTabs(context, SQ_SHOP_TAB_HOME).
                ShopSdk.openTab(context, SQShopTabType.SQ_SHOP_TAB_HOME)
            }
        }

        /**
         * 微店 返回Fragment首页
         * @param context                activity
         * @return Fragment
         */
        @JvmStatic
        fun createPageShopMicroHome(context: Context): Fragment {
            if (shopCoreManager == null) {
                // Unlike the page methods, this one registers itself with a default config whose
                // mchId is 0, so the fragment can be made before the host registers; that model
                // passes straight through registerShopConfig.
                registerShopConfig(context, SQShopConfigModel(0))
            }
            return CordovaFragment("showskin.html?clientSource=5", "custom")
        }

        /**
         * 橱窗 返回Fragment首页
         * @param context                activity
         * @return Fragment
         */
        @JvmStatic
        fun createPageShopWindow(context: Context): Fragment {
            if (shopCoreManager == null) {
                // Same automatic registration as createPageShopMicroHome; only clientSource
                // differs, 4 here against 5 there.
                registerShopConfig(context, SQShopConfigModel(0))
            }
            return CordovaFragment("showskin.html?clientSource=4", "custom")
        }

        /**
         * 返回微店首页 ,对应Table分组
         * @param context                activity
         * @param type                   对应的Tab
         */
        @JvmStatic
        fun pushPageTabs(context: Context, type: SQShopTabType) {
            if (shopCoreManager != null) {
                ShopSdk.openTab(context, type)
            }
        }

        /**
         * 微店相应Page页面操作
         * @param context                activity
         * @param productId              商品id
         */
        @JvmStatic
        fun pushPageProduct(context: Context, productId: String) {
            if (shopCoreManager != null) {
                // The id is appended without URL encoding, so productId "a&b" would add a second
                // query parameter.
                ShopSdk.openPage(
                    context, SQShopPageType.SQ_SHOP_PAGE_PRODUCT, "productId=" + "$productId"
                )
            }
        }

        /**
         * 微店相应Page页面操作
         * @param context                activity
         */
        @JvmStatic
        fun pushPageShopCart(context: Context) {
            if (shopCoreManager != null) {
                // The cart needs no parameters, so the query string is empty.
                ShopSdk.openPage(
                    context, SQShopPageType.SQ_SHOP_PAGE_CART, ""
                )
            }
        }

        /**
         * 收银台微店相应Page页面操作
         * @param context                activity
         */
        @JvmStatic
        fun pushPagePay(context: Context, orderId: String, userId: String) {
            if (shopCoreManager != null) {
                // For orderId "o1" and userId "u1" the query becomes
                // outerMainOrderNo=o1&outerUserId=u1, with no encoding.
                ShopSdk.openPage(
                    context,
                    SQShopPageType.SQ_SHOP_PAGE_PAY,
                    "outerMainOrderNo=$orderId&outerUserId=$userId"
                )
            }
        }

        /**
         * 微店相应Page页面操作
         * @param context                activity
         */
        @JvmStatic
        fun pushPagePay(
            context: Context,
            orderId: String,
            userId: String,
            autoPayType: String
        ) {
            if (shopCoreManager != null) {
                // Same query as the three-argument version with &autoPayType=<value> appended.
                ShopSdk.openPage(
                    context,
                    SQShopPageType.SQ_SHOP_PAGE_PAY,
                    "outerMainOrderNo=$orderId&outerUserId=$userId&autoPayType=$autoPayType"
                )
            }
        }

        /**
         * 微店订单列表Page页面操作
         * @param context                activity
         */
        @JvmStatic
        fun pushPageMyOrderList(context: Context) {
            if (shopCoreManager != null) {
                // The order list takes no parameters.
                ShopSdk.openPage(
                    context, SQShopPageType.SQ_SHOP_PAGE_ORDER_LIST, ""
                )
            }
        }

        /**
         * 供外部APP调用
         * 移动服务--微信支付结果
         */
        @JvmStatic
        fun wechatPay(resp: BaseResp) {
            // Unlike the page methods, this forwards even when no shop is registered.
            ThirdHelper.wechatPay(resp)
        }

        /**
         * 供外部APP调用
         * 移动服务--用户登陆结果回调
         */
        @JvmStatic
        fun wechatLogin(resp: BaseResp) {
            // Also forwards without checking shopCoreManager.
            ThirdHelper.wechatLogin(resp)
        }

        /**
         * 供外部APP调用
         * 移动服务--微信小程序支付结果
         */
        @JvmStatic
        fun wechatMiniPay(resp: String) {
            // Takes a raw string instead of a BaseResp and forwards it without checking
            // registration.
            ThirdHelper.wechatMiniPay(resp)
        }

        /**
         * 供外部APP调用
         * 针对微信支付类型，SDK可用内部处理，也外部接口回调处理
         * @return true 是微信支付
         * false 不是微信支付或者又是当前app不能处理
         */
        @JvmStatic
        fun handleWechatPay(resp: BaseResp): Boolean {
            // Only a PayResp whose extData is exactly "DRADATOR" is handled here. Every other
            // response returns false, leaving it to the host app.
            if (resp is PayResp) {
                val extData: String? = resp.extData
                if (!TextUtils.isEmpty(extData) && extData == "DRADATOR") {
                    // A matching response goes to the same handler as wechatPay, and true tells
                    // the host not to handle it too.
                    ThirdHelper.wechatPay(resp)
                    return true
                }
            }
            return false
        }
    }
}
