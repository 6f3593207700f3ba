/*
 * Bridges calls from Cordova web pages to native Android features: page navigation, WeChat and
 * Alipay payment and login, code scanning, location, key-value storage, tab red dots and badges,
 * locale and status bar style. Cordova calls execute with an action name, and each branch reads
 * its arguments from the JSONArray, does its work and answers through the CallbackContext. An
 * unknown action falls through to return false. Page paths from JavaScript go through
 * toHtmlPageUrl before they are opened. When AppConfig.IS_SDK is 1, several actions call listeners
 * held by ShopSdk instead of starting activities. Tab changes travel to other screens as EventBus
 * MessageEvents.
 */
package com.dradator.shopcore.plugins.jsbridge

import app.pay.alipay.AlipayAdapter
import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import callbacks.AliPayCallback
import callbacks.LocationCallback
import callbacks.MiniProgramCallback
import callbacks.ShareTypeHolder
import callbacks.WeChatLoginCallback
import callbacks.WeChatPayCallback
import callbacks.WebViewResizeRunnable
import chat.ChatManager
import com.fenratia.cdfbeauty.R
import com.journeyapps.barcodescanner.ScanOptions
import com.dradator.shopcore.App
import com.dradator.shopcore.adapter.third.PayAdapter
import com.dradator.shopcore.adapter.third.PayType
import com.dradator.shopcore.manager.AccountManager
import com.dradator.shopcore.manager.CacheStore
import com.dradator.shopcore.manager.LocaleManager
import com.dradator.shopcore.manager.ShopSdk
import com.dradator.shopcore.manager.TabProvider
import com.dradator.shopcore.manager.PagesManager
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.model.PayModel
import com.dradator.shopcore.model.ShareItemModel
import com.dradator.shopcore.model.StoreModel
import com.dradator.shopcore.model.TabBadgeModel
import com.dradator.shopcore.model.WeChatMiniModel
import com.dradator.shopcore.model.WeChatPayModel
import com.dradator.shopcore.ui.ISQShop
import com.dradator.shopcore.ui.ShareDialog
import com.dradator.shopcore.ui.SinglePageActivity
import com.dradator.shopcore.ui.TabActivity
import com.dradator.shopcore.utils.ActivityLifecycleHelper
import com.dradator.shopcore.utils.AppInfoUtil
import com.dradator.shopcore.utils.GsonUtil
import com.dradator.shopcore.utils.LocationUtil
import com.dradator.shopcore.utils.PermissionUtil
import com.dradator.shopcore.utils.PreferenceUtil
import com.tencent.android.tpush.XGPushConfig
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.LOG
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.pay.adapter.NullPayAdapter
import analytics.SAInitializer
import app.util.DeviceUtils
import statusbar.StatusBarStyleRunnable
import wechat.WeChatManager
import wechat.WeChatPayAdapter

class JsBridgePlugin : CordovaPlugin() {
    /**
     * Holds the last non-null CallbackContext passed to execute, so each new call replaces it.
     * onRequestPermissionResult reads it, so a location result goes to whichever call came last.
     * Inside execute, the name callbackContext means the parameter, not this field.
     */
    @JvmField
    var callbackContext: CallbackContext? = null

    @Throws(JSONException::class)
    override fun execute(action: String, args: JSONArray, callbackContext: CallbackContext?): Boolean {
        // Only a non-null context is stored, so a call without one keeps the previous context.
        if (callbackContext != null) {
            this.callbackContext = callbackContext
        }

        // Every handled branch returns true, except a pay call that is not a usable Alipay order.
        // Cordova treats a false result as an unknown action.
        when (action) {
            "open" -> {
                // 打开网址的默认内置浏览器
                var url = args.optString(0, "") // 参数1
                if (url.startsWith("file://")) {
                    var htmlUrl = url.substring(url.lastIndexOf("/") + 1)
                    if (htmlUrl.indexOf(".html") < 0) {
                        // Replaces every "?" so that ".html" goes in front of the query string,
                        // for example "cart?id=1" becomes "cart.html?id=1".
                        htmlUrl = if (htmlUrl.indexOf("?") >= 0) {
                            htmlUrl.replace("?", ".html?") // url带参数
                        } else {
                            "$htmlUrl.html"
                        }
                    }
                    // Uses "&" when the segment already has a query and "?" otherwise, so the
                    // merchant id and the isApp flag are always added as valid query parameters.
                    url = "file:///android_asset/shopcore/www/pages/$htmlUrl" + (if (htmlUrl.contains("?")) "&" else "?") + "mchid=${AppConfig.getCurrentMchId()}&isApp=1"
                    val intent = Intent(
                        cordova.activity,
                        SinglePageActivity::class.java
                    )
                    intent.putExtra("url", url)
                    cordova.activity.startActivity(intent)
                    callbackContext!!.success(0) // 成功回调
                } else if (url.isNotEmpty()) {
                    val intent = Intent(
                        cordova.activity,
                        SinglePageActivity::class.java
                    )
                    intent.putExtra("url", url)
                    cordova.activity.startActivity(intent)
                    callbackContext!!.success(0) // 成功回调
                } else {
                    callbackContext!!.error("open error! url is invalid!") // 错误回调
                }
                return true
            }
            "postMessage" -> {
                // Handles only messages whose first argument is a JSON object with a "cmdname".
                // Unknown command names and non-SDK mode do nothing, and no callback is sent.
                val command = args.optJSONObject(0)
                if (command != null) {
                    val commandName = command.optString("cmdname")
                    if (TextUtils.equals(commandName, "__DRADATOR_SDK_EVT_NEED_LOGIN__")) {
                        // 登录的回调事件
                        if (AppConfig.IS_SDK == 1) {
                            val pageListener = ShopSdk.loginListener
                            pageListener?.onLoad(cordova.activity)
                        }
                    } else if (TextUtils.equals(commandName, "__DRADATOR_SDK_EVT_NEED_MEMBERCARDNO__")) {
                        // 领取会员卡的回调事件
                        if (AppConfig.IS_SDK == 1) {
                            val pageListener = ShopSdk.bindMemberCardNoListener
                            pageListener?.onLoad(cordova.activity)
                        }
                    } else if (TextUtils.equals(commandName, "__DRADATOR_SDK_EVT_PAY_RES__")) {

                        // 支付结果的回调事件
                        if (AppConfig.IS_SDK == 1 && ShopSdk.payResultListener != null) {
                            val orderId = command.optString("orderId")
                            // A missing errCode is reported to the listener as -1. A missing
                            // orderId becomes an empty string, because optString returns that.
                            val errCode = command.optInt("errCode", -1)
                            val payResultListener = ShopSdk.payResultListener
                            payResultListener?.onResult(cordova.activity, errCode, orderId)

                        }
                    }
                }
                return true
            }
            "adjustSdkWindowSize" -> {
                val params = args.optJSONObject(0)
                if (params != null) {
                    // A missing height gives NaN from optDouble. NaN converts to 0 in toInt, so
                    // the WebView resize gets 0 px.
                    val height = params.optDouble("height")
                    // 将高度换算为像素
                    val heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height.toFloat(), cordova.activity.resources.displayMetrics).toInt()
                    // Posting to the WebView's own view runs the resize on the UI thread, after
                    // the current message on that thread has finished.
                    webView.view.post(WebViewResizeRunnable(this, heightPx))
                }
                return true
            }
            "navigateTo" -> {
                var url = args.optString(0, "")
                if (url.isEmpty()) {
                    callbackContext!!.error("open error! url is invalid!") // 错误回调
                } else {
                    LOG.e("plugin", "navigateTo:$url")
                    // toHtmlPageUrl leaves only the last segment with ".html" added, for example
                    // "pages/goods/detail?id=5" becomes "detail.html?id=5". handleLoginUrl then
                    // gets the first chance to handle it.
                    url = toHtmlPageUrl(url)
                    // When the SDK login listener takes the URL, no page is opened and the
                    // JavaScript callback gets neither success nor error.
                    if (!handleLoginUrl(url)) {
                        val intent = Intent(
                            cordova.activity,
                            SinglePageActivity::class.java
                        )
                        intent.putExtra("url", url)
                        cordova.activity.startActivity(intent)
                        callbackContext!!.success(0) // 成功回调
                    }
                }
                return true
            }
            "redirectTo" -> {
                var url = args.optString(0, "")
                if (url.isEmpty()) {
                    callbackContext!!.error("open error! url is invalid!") // 错误回调
                } else {
                    url = toHtmlPageUrl(url)
                    // Starts the new page and then finishes the current activity, so the new page
                    // takes the old one's place in the back stack. The second argument sets the
                    // navigation style and defaults to "default".
                    if (!handleLoginUrl(url)) {
                        val intent = Intent(
                            cordova.activity,
                            SinglePageActivity::class.java
                        )
                        intent.putExtra("url", url)
                        intent.putExtra("navigationStyle", args.optString(1, "default"))
                        cordova.activity.startActivity(intent)
                        cordova.activity.finish()
                    }
                }
                return true
            }
            "reLaunch" -> {
                // In SDK mode this does nothing. Otherwise the flags clear the whole task and
                // start TabActivity on the Home tab as the new root of the task.
                if (AppConfig.IS_SDK != 1) {
                    val intent = Intent(cordova.activity, TabActivity::class.java)
                    intent.putExtra("TAG_KEY", "Home")
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    cordova.activity.startActivity(intent)
                    // Passes 0 as the enter animation and plays only the exit fade of the leaving
                    // screen.
                    cordova.activity.overridePendingTransition(0, R.anim.shop_core_anim_alpha_exit)
                }
                return true
            }
            "switchTab" -> {
                // With no argument, the default "home" becomes "home.html". TabProvider then maps
                // the page URL to a tab key such as "Home" or "Me".
                var url = args.optString(0, "home")
                url = toHtmlPageUrl(url)
                val tag = TabProvider.findTabKey(url)
                // In SDK mode, registered ShopSdk listeners come first. The Home tab falls back to
                // the existing TabActivity (CLEAR_TOP), and any other tab falls back to a
                // standalone page.
                if (AppConfig.IS_SDK == 1) {
                    if ("Home" == tag) {
                        val pageListener = ShopSdk.homeListener
                        if (pageListener != null) {
                            pageListener.onLoad(cordova.activity)
                        } else {
                            val intent = Intent(cordova.activity, TabActivity::class.java)
                            intent.putExtra("TAG_KEY", tag)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            cordova.activity.startActivity(intent)
                        }
                    } else {
                        // 在此处回调监听
                        if ("Me" == tag) {
                            val pageListener = ShopSdk.userCenterListener
                            if (pageListener != null) {
                                pageListener.onLoad(cordova.activity)
                                // Returns early so the user-center listener replaces opening the
                                // page, instead of also opening it.
                                return true
                            }
                        }
                        val intent = Intent(
                            cordova.activity,
                            SinglePageActivity::class.java
                        )
                        intent.putExtra("url", url)
                        cordova.activity.startActivity(intent)
                    }
                } else {
                    // In app mode the tab key is always passed to TabActivity, even when
                    // TabProvider found no match for the URL.
                    val intent = Intent(cordova.activity, TabActivity::class.java)
                    intent.putExtra("TAG_KEY", tag)
                    cordova.activity.startActivity(intent)
                }
                return true
            }
            "switchHome" -> {
                // Same Home routing as switchTab, without any URL lookup.
                if (AppConfig.IS_SDK == 1) {
                    val pageListener = ShopSdk.homeListener
                    if (pageListener != null) {
                        pageListener.onLoad(cordova.activity)
                    } else {
                        val intent = Intent(cordova.activity, TabActivity::class.java)
                        intent.putExtra("TAG_KEY", "Home")
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        cordova.activity.startActivity(intent)
                    }
                } else {
                    val intent = Intent(cordova.activity, TabActivity::class.java)
                    intent.putExtra("TAG_KEY", "Home")
                    cordova.activity.startActivity(intent)
                }
                return true
            }
            "navigateBack" -> {
                // Closing the current activity brings back whatever was under it in the back
                // stack.
                cordova.activity.finish()
                return true
            }
            "reloadPage" -> {
                val activity = cordova.activity
                // Only activities that implement ISQShop can reload. Passing null to reloadUrl is
                // the reload request for the current fragment; other activities ignore the call.
                if (activity is ISQShop) {
                    if (activity.getCurrentSQShopFragment() != null) {
                        activity.getCurrentSQShopFragment()!!.reloadUrl(null)
                    }
                }
                return true
            }
            "pay" -> {
                // getJSONObject throws when the first argument is missing or not an object.
                // Cordova's execute signature lets that JSONException propagate.
                val payModel = GsonUtil.fromJson(args.getJSONObject(0).toString(), PayModel::class.java)
                var payType = PayType.WECHAT
                // 仅支付宝支付
                if (TextUtils.equals(payModel.sqType, "alipay")) {
                    payType = PayType.ALIPAY
                    // 支付成功/失败都在handle回调中处理
                    val activity = cordova.activity
                    // payType is always ALIPAY at this point, so this when always builds an
                    // AlipayAdapter.
                    val payAdapter: PayAdapter = when (payType) {
                        PayType.WECHAT -> WeChatPayAdapter(activity)
                        PayType.ALIPAY -> AlipayAdapter(activity)
                        else -> NullPayAdapter(activity)
                    }
                    if (!TextUtils.isEmpty(payModel.orderStr)) {
                        // The order string is passed on as received. AliPayCallback reports both
                        // success and failure back to JavaScript through callbackContext.
                        payAdapter.pay(payModel.orderStr)
                        payAdapter.setListener(AliPayCallback(callbackContext, payAdapter))

                        return true
                    }
                }
            }
            "requestPayment" -> {// 微信支付
                // payType is fixed to WECHAT, so a WeChatPayAdapter is always used. The first
                // argument is parsed into a WeChatPayModel.
                val payType = PayType.WECHAT
                // 获取网关不同的支付方式
                // 支付成功/失败都在handle回调中处理
                val activity = cordova.activity
                val payAdapter: PayAdapter = when (payType) {
                    PayType.WECHAT -> WeChatPayAdapter(activity)
                    PayType.ALIPAY -> AlipayAdapter(activity)
                    else -> NullPayAdapter(activity)
                }
                payAdapter.pay(
                    GsonUtil.fromJson(args.getJSONObject(0).toString(), WeChatPayModel::class.java)
                )
                // WeChatPayCallback sends the outcome of the payment back to this call's
                // callbackContext.
                payAdapter.setListener(WeChatPayCallback(callbackContext, payAdapter))
                return true
            }
            "isWXAppInstalled" -> { // 是否安装了微信
                val weChatManager = WeChatManager(cordova.activity)
                // Answers with success(1) when WeChat is available and error(-1) when it is not,
                // so JavaScript tells the two apart by which callback runs.
                if (weChatManager.isAppAvailable()) {
                    callbackContext!!.success(1)
                } else {
                    callbackContext!!.error(-1)
                }
                return true
            }
            "isAlipayAppInstalled" -> { // 是否安装了支付宝
                // Checks the Alipay package by name and reports success(1) or error(-1).
                val isInstalled = isAppInstalled(cordova.activity,  "com.eg.android.AlipayGphone")
                if (isInstalled) {
                    callbackContext!!.success(1)
                } else {
                    callbackContext!!.error(-1)
                }
                return true
            }
            "isAlipaySandboxAppInstalled" -> { // 是否安装了沙箱支付宝
                // Same check as above, for the package name that this action name marks as the
                // sandbox Alipay app.
                val isInstalled = isAppInstalled(cordova.activity,  "com.iap.linker_portal")
                if (isInstalled) {
                    callbackContext!!.success(1)
                } else {
                    callbackContext!!.error(-1)
                }
                return true
            }
            "scanCode" -> { // 扫码
                // Uses ScanOptions from zxing-android-embedded. Turning off the orientation lock
                // lets the scanner rotate with the device.
                val scanOptions = ScanOptions()
                // 不锁定屏幕方向
                scanOptions.addExtra("SCAN_ORIENTATION_LOCKED", false)
                // Request code 1 is the one onActivityResult checks to recognise a scan result.
                cordova.startActivityForResult(
                    this, scanOptions.createScanIntent(cordova.activity),
                    1
                ) // requestCode = 1
                return true
            }
            "openMiniProgram" -> { // 打开微信小程序
                // The first argument is cast to JSONObject. When there is no first argument, or
                // the user name is empty or lacks the "gh_" prefix, the call returns with no
                // callback.
                val params = args.opt(0) as JSONObject?
                if (params != null) {
                    val userName = params.optString("userName")
                    if (TextUtils.isEmpty(userName) || !userName.startsWith("gh_")) {
                        return true
                    }
                    val type = params.optString("type")
                    val weChatManager = WeChatManager(cordova.activity)
                    if (weChatManager.isAppAvailable()) {
                        val model = WeChatMiniModel()
                        model.path = params.optString("path", "")
                        model.userName = userName
                        model.miniProgramType = params.optInt("miniProgramType", 0)
                        model.extData = params.optString("extData", "")
                        // The launch request is sent only when WeChatManager has a non-empty app
                        // id. The pay listener below is still set when it does not.
                        val appId = weChatManager.appId
                        if (!appId.isNullOrEmpty()) { // 微信
                            val req = WXLaunchMiniProgram.Req()
                            req.userName = model.userName
                            req.path = model.path
                            req.extData = model.extData
                            req.miniprogramType = model.miniProgramType
                            weChatManager.api!!.sendReq(req)
                        }

                        // 支付需要监听回调
                        if (!TextUtils.isEmpty(type) && type == "pay") {
                            weChatManager.payListener =
                                MiniProgramCallback(callbackContext,
                                    weChatManager
                                )
                        }
                    } else {
                        // When WeChat is not available, the user sees a short toast and JavaScript
                        // gets no callback.
                        Toast.makeText(
                            cordova.activity,
                            R.string.shop_core_unsupported_function, Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                return true
            }
            "login" -> {
                // 微信授权登录
                val weChatManager = WeChatManager(cordova.activity)
                // The listener is set before the request is sent, so the authorization response
                // has a callback waiting to receive it.
                weChatManager.loginListener =
                    WeChatLoginCallback(
                        callbackContext,
                        weChatManager
                    )
                val req = SendAuth.Req()
                // "snsapi_userinfo" asks WeChat for user-info authorization. The state string goes
                // out with the request unchanged.
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo"
                weChatManager.api!!.sendReq(req)
                return true
            }
            "getLocation" -> {
                // PermissionUtil asks for both coarse and fine location and shows the description
                // text on its own prompt. On success LocationUtil starts the lookup, and
                // LocationCallback answers this call.
                PermissionUtil(
                    cordova.activity,
                    object : PermissionUtil.PerListener {
                        override fun permissionDescRes(): Int {
                            return R.string.shop_core_permission_loc_desc
                        }

                        override fun onPermissionFail() {
                            callbackContext!!.error("暂无权限")

                        }

                        override fun onPermissionSuccess() {
                            LocationUtil(
                                cordova.activity, LocationCallback(callbackContext)
                            )
                        }
                    }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                )
                return true
            }
            "getNetworkType" -> {
                // Answers with an object of the form {"networkType": <value from AppInfoUtil>}.
                val result = JSONObject()
                try {
                    result.put(
                        "networkType",
                        AppInfoUtil.getNetworkType()
                    )
                    callbackContext!!.success(result)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    callbackContext!!.error(e.message)
                }
                return true
            }
            "openSetting" -> {
                val intent = Intent()
                // FLAG_ACTIVITY_NEW_TASK opens the system settings screen as its own task. The
                // package URI makes it the details page of this app.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK // 必须
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data =
                    Uri.fromParts("package", cordova.activity.packageName, null)
                cordova.activity.startActivity(intent)
                return true
            }
            "share" -> {
                val jsonArray = args.optJSONArray(0)
                val shareTypeHolder = ShareTypeHolder()
                val type = shareTypeHolder.getType()
                var shareModels: List<ShareItemModel>? = null
                try {
                    // The list type comes from ShareTypeHolder, because Gson needs a full generic
                    // type to build List<ShareItemModel>. Any parse failure is ignored, which
                    // leaves shareModels null.
                    shareModels = GsonUtil.getGson().fromJson<List<ShareItemModel>>(jsonArray.toString(), type)
                } catch (e: Exception) {
                }

                val models = ArrayList<ShareItemModel>()
                // orEmpty turns a null result into an empty list, so the dialog is always created,
                // even with no items.
                models.addAll(shareModels.orEmpty())
                val dialog = ShareDialog(models)
                dialog.show(cordova.activity)
                return true
            }
            "getResInfo" -> {
                // Reports the resVersion and buildTime of the page-bundle info held by
                // PagesManager. When none is loaded, it answers with an error.
                val entity = PagesManager
                    .getInstance().getEntity()
                if (entity == null) {
                    callbackContext!!.error("未获取到info.json") // 错误回调
                } else {
                    val result = JSONObject()
                    try {
                        result.put("resVersion", entity.resVersion)
                        result.put("buildTime", entity.buildTime)
                        callbackContext!!.success(result)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callbackContext!!.error(e.message)
                    }
                }
                return true
            }
            "exitApp" -> {
                // Ends this app's own process at once, so the return below does not get to report
                // anything to JavaScript.
                Process.killProcess(Process.myPid())
                return true
            }
            "setMchId" -> {
                // A missing or non-numeric argument sets merchant id 0.
                App.getInstance().setMchId(args.optInt(0, 0))
                return true
            }
            "getMchId" -> {
                callbackContext!!.success(AppConfig.getCurrentMchId())
                return true
            }
            "saveAccount" -> {
                // A missing argument is saved as the empty JSON object "{}".
                AccountManager.getInstance().saveAccount(
                    args.optString(0, "{}") ?: "{}"
                )
                return true
            }
            "setStorage" -> {
                // Needs an object with a non-empty "key". Anything else is ignored without a
                // callback.
                val item = args.opt(0) as JSONObject?
                if (item != null) {
                    val key = item.optString("key")
                    if (!TextUtils.isEmpty(key)) {
                        // The "sqidentity" key goes into AccountManager and is loaded again at
                        // once, so the in-memory account matches what was just saved. Every other
                        // key goes through PreferenceUtil, which takes the value first and the key
                        // second.
                        if ("sqidentity" == key) {
                            AccountManager.getInstance().saveAccount(
                                if (item.opt("data") != null) item.optString("data") else "{}"
                            )
                            AccountManager.getInstance().loadAccount(false)
                        } else {
                            PreferenceUtil.putValue(item.opt("data") ?: "{}", key)
                        }
                    }
                }
                return true
            }
            "setSessionStorage" -> {
                // Copies each top-level key into the in-memory CacheStore map. An existing key is
                // overwritten, and nothing here writes to disk.
                val jsonObject = args.opt(0) as JSONObject
                val cache = CacheStore.getInstance()
                for (key in jsonObject.keys()) {
                    cache.entries[key] = jsonObject.get(key) // 内存缓存
                }
                return true
            }
            "getSessionStorage" -> {
                val cache = CacheStore.getInstance()
                val map = cache.entries
                // Gson serialises the whole map, and the text is parsed into a JSONObject, so
                // JavaScript receives every stored entry as one object.
                val json = GsonUtil.getGson().toJson(map)
                callbackContext!!.success(JSONObject(json))
                return true
            }
            "openChatList" -> {
                // Only sets the ChatManager initialized flag. Setting it again when it is already
                // true has no further effect.
                val chatManager = ChatManager.instance
                if (!chatManager.initialized) {
                    chatManager.initialized = true
                }
                return true
            }
            "openChat" -> {
                var attachJson: String? = "" // 业务自定义的二次自定义字段，是json字符串
                if (args != null && args.optJSONObject(0) != null) {
                    val jsonObject = args.optJSONObject(0)
                    val targetId = jsonObject.optString("toUserId", "")
                    val title = jsonObject.optString("scene", "")
                    // Whether or not "scene" is empty, every path ends by setting the same
                    // initialized flag and returning true, without a callback.
                    if (TextUtils.isEmpty(title)) {
                        // 跳转到聊天室
                        val chatManager = ChatManager.instance
                        if (!chatManager.initialized) {
                            chatManager.initialized = true
                        }
                        return true
                    } else {
                        val json = jsonObject.optJSONObject("attach")
                        attachJson = json?.toString() ?: ""
                    }
                }
                val chatManager = ChatManager.instance
                if (!chatManager.initialized) {
                    chatManager.initialized = true
                }
                return true
            }
            "showTabBarRedDot" -> { // 显示底部标签栏红点
                // Code 100 shows the red dot, through postMessageEvent.
                postMessageEvent(true, args)
                return true
            }
            "hideTabBarRedDot" -> { // 隐藏底部标签栏红点
                // Code 101 hides the red dot, through postMessageEvent.
                postMessageEvent(false, args)
                return true
            }
            "getXGToken" -> { // 信鸽token
                val initializer = SAInitializer.getInstance()
                val activity: Context? = cordova.activity
                var token = ""
                // The push token is read only after SAInitializer reports it is initialized.
                // Otherwise, or when the token is null, JavaScript receives an empty string.
                if (initializer.initialized) {
                    // Falls back to the application context from DeviceUtils when the activity is
                    // null.
                    token = XGPushConfig.getToken(activity ?: DeviceUtils.appContext) ?: ""
                }
                callbackContext!!.success(token)
                return true
            }
            "getSetting" -> {
                val activity = cordova.activity
                val result = JSONObject()
                val manager = NotificationManagerCompat.from(activity)
                var isOpened = true
                // From Android N on, NotificationManagerCompat answers directly. Earlier versions
                // ask AppOpsManager by reflection whether the post-notification op is allowed for
                // this app's uid and package.
                isOpened = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    manager.areNotificationsEnabled()
                } else {
                    val appOpsManager =
                        activity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
                    val appInfo = activity.applicationInfo
                    val pkg = activity.applicationContext.packageName
                    val uid = appInfo.uid
                    try {
                        val clazz =
                            Class.forName(AppOpsManager::class.java.name)
                        val checkOp = clazz.getMethod(
                            "checkOpNoThrow", *arrayOf(
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                String::class.java
                            )
                        )
                        val field = clazz.getDeclaredField("OP_POST_NOTIFICATION")
                        // Reads the static OP_POST_NOTIFICATION constant. Passing an argument to
                        // get is allowed because the field is static, so the object given is not
                        // used.
                        val value = field[Int::class.javaObjectType] as Int
                        (checkOp.invoke(appOpsManager, value, uid, pkg) as Int) == AppOpsManager.MODE_ALLOWED
                    } catch (e: Exception) {
                        // Any reflection failure counts as notifications being enabled, so the
                        // reply always holds a boolean.
                        true
                    }
                }
                result.put("notification", isOpened)
                callbackContext!!.success(result)
                return true
            }
            "setTabBarBadge" -> { //设置标签栏徽章
                try {
                    // The badge object is turned into a TabBadgeModel and posted as code 102. A
                    // missing argument throws a JSONException here, which is ignored, so nothing
                    // is posted.
                    val badgeJson = args.getJSONObject(0)
                    val tabBadgeModel = GsonUtil
                        .fromJson(badgeJson.toString(), TabBadgeModel::class.java)
                    val messageEvent = MessageEvent(102, tabBadgeModel)
                    EventBus.getDefault().post(messageEvent)
                } catch (e: JSONException) {
                }
                return true
            }
            "setLocale" -> {
                val locale = args.optString(0, "")
                val localeManager = LocaleManager.getInstance()
                val context = cordova.activity
                val sp = PreferenceManager
                    .getDefaultSharedPreferences(context)
                // commit writes the language synchronously, so the stored value is in place before
                // LocaleManager builds the locale context.
                sp.edit().putString("language_key", locale).commit()
                localeManager.createLocaleContext(context, locale)
                return true
            }
            "setStatusBarStyle" -> {
                val style = args.optString(0)
                val targetActivity = cordova.activity
                // Only the exact string "light" selects light style. For example, "", "dark" and
                // "Light" all give isDark = true.
                var isDark = TextUtils.isEmpty(style) || style != "light"
                if (targetActivity != null) {
                    val contentView = targetActivity.findViewById<View>(android.R.id.content)
                    if (contentView != null) {
                        // Posting to the content view runs the style change on the UI thread, once
                        // the view is ready.
                        contentView.post(
                            StatusBarStyleRunnable(
                                contentView,
                                isDark,
                                targetActivity
                            )
                        )
                    }
                }
                return true
            }
            "getHostStore" -> { // 获取店铺信息
                // Reads the saved store JSON, with "{}" as the default. It is parsed into a
                // StoreModel and written back out, so JavaScript always gets the StoreModel's Gson
                // form.
                val storeJson = PreferenceUtil.getString(
                    "STORE_INFO_KEY",
                    "{}"
                )
                val model = GsonUtil.fromJson(storeJson, StoreModel::class.java)
                callbackContext!!.success(GsonUtil.toJson(model))
                return true
            }
            "reloadPreviousPage" -> { // 回到上一层页面
                val url = args.optString(0, "")
                // Only absolute http or https URLs are accepted. The previous activity is asked to
                // reload with the new URL, and the current page stays open.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http://")
                            || url.startsWith("https://"))
                ) {
                    // When there is no previous activity, or it does not implement ISQShop,
                    // nothing happens and no callback is sent.
                    val activity = ActivityLifecycleHelper.getPreviousActivity()
                    if (activity != null && activity is ISQShop) {
                        if (activity.getCurrentSQShopFragment() != null) {
                            activity.getCurrentSQShopFragment()!!.reloadUrl(url)
                        }
                    }
                }
                return true
            }
        }
        // Reached by unknown actions and by pay calls that do not return. Cordova then reports the
        // action as invalid.
        return false
    }

    /**
     * Returns true only when PackageManager finds the package. An empty name, or
     * NameNotFoundException, gives false.
     */
    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        var packageInfo: PackageInfo? = null
        if (!TextUtils.isEmpty(packageName)) {
            val packageManager = context.packageManager
            try {
                packageInfo = packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return if (packageInfo == null) {
            false
        } else {
            true
        }
    }

    /**
     * Returns true only in SDK mode, when the URL contains "/login" and ShopSdk has a login
     * listener, which is then called. navigateTo and redirectTo pass the URL through toHtmlPageUrl
     * first. A relative path like "pages/login" arrives as "login.html", so only URLs that keep
     * their slashes (http, https or file) can match.
     */
    fun handleLoginUrl(url: String): Boolean { // 处理自己跳到登录
        if (AppConfig.IS_SDK != 1) { // 非sdk模式
            return false
        }
        if (!TextUtils.isEmpty(url) && url.contains("/login")) {
            val pageListener = ShopSdk.loginListener
            if (pageListener != null) {
                pageListener.onLoad(cordova.activity)
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Handles only the scan started with request code 1, and only when it finished with
        // RESULT_OK. A cancelled scan is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 扫码结果
            var scanResult = intent!!.getStringExtra("SCAN_RESULT")
            // The scanned text is treated as a page address. For example, "shop/item?id=3" becomes
            // "item.html?id=3", while an https link stays unchanged.
            scanResult = toHtmlPageUrl(scanResult!!)
            val pageIntent = Intent(
                cordova.activity,
                SinglePageActivity::class.java
            )
            pageIntent.putExtra("url", scanResult)
            cordova.activity.startActivity(pageIntent)
        }
    }

    @Throws(JSONException::class)
    override fun onRequestPermissionResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults)
        // permissions:请求的权限，可能有多个权限
        // grantResults:和上述一致，有两种状态，PackageManager.PERMISSION_DENIED和PackageManager.PERMISSION_GRANTED
        var allGranted = true
        // The result counts as granted only when every entry is PERMISSION_GRANTED. An empty
        // grantResults leaves allGranted true.
        for (r in grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                allGranted = false
            }
        }
        // Request code 2 is the location request. On success it starts the lookup, answering the
        // stored callbackContext. On denial it sends an error, but only when a context is stored.
        if (requestCode == 2) { // 地图定位
            if (allGranted) {
                LocationUtil(
                    cordova.activity, LocationCallback(callbackContext)
                )
            } else {
                if (callbackContext != null) {
                    callbackContext!!.error("没有定位权限")
                }
            }
        }
    }

    companion object {

        @JvmStatic
        fun toHtmlPageUrl(url: String): String {
            var url = url
            if (!url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")
                && !url.startsWith("file://")
            ) {
                val split = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split.size < 1) {
                    return url
                }
                val path = split[split.size - 1]
                url = path
                // A segment that already has ".html" is kept as is, for example
                // "a/detail.html?x=1" becomes "detail.html?x=1".
                if (!path.contains(".html")) {
                    if (path.contains("?")) {
                        url = path.replace("?", ".html?")
                    } else {
                        url = "$path.html"
                    }
                }
            }
            return url
        }

        /***
         * Posts an event that shows or hides the red dot of a tab
         */
        @JvmStatic
        fun postMessageEvent(isShowDot: Boolean, args: JSONArray) {
            // The first argument is a page URL that TabProvider maps to a tab key. An empty key
            // means no tab matched, and then no event is posted.
            val url = args.optString(0, "")
            val tabKey = TabProvider.findTabKey(url)
            if (!TextUtils.isEmpty(tabKey)) {
                var code = 101 // hide
                if (isShowDot) {
                    code = 100 // show
                }
                val messageEvent = MessageEvent(code, tabKey)
                EventBus.getDefault().post(messageEvent)
            }
        }
    }

}
