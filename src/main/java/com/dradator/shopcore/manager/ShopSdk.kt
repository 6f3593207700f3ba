/*
 * Starts the shop SDK. It sets the global context and mode, then applies the host's config to App.
 * It builds the shared OkHttp/Retrofit client once per process and registers lifecycle tracking
 * with a front/back listener. Finally it requests the style config and language choice. The
 * companion holds host-set static listeners and opens H5 pages or tabs.
 */
package com.dradator.shopcore.manager

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import http.UrlManager
import app.util.DeviceUtils
import com.dradator.shopcore.App
import com.dradator.shopcore.http.base.ApiService
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.open.ImageLoadEngine
import com.dradator.shopcore.open.SQShopConfigModel
import com.dradator.shopcore.open.api.SQShopApi
import com.dradator.shopcore.open.api.SQShopApi.SQShopPageType
import com.dradator.shopcore.open.api.SQShopApi.SQShopTabType
import com.dradator.shopcore.ui.SinglePageActivity
import com.dradator.shopcore.ui.TabActivity
import com.dradator.shopcore.utils.ActivityLifecycleHelper
import com.dradator.shopcore.utils.WebUrls
import cache.DiskCacheConfig
import cache.TaskBackendFactory
import java.io.File
import analytics.SAInitializer
import okhttp3.internal.cache.DiskLruCache
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.io.FileSystem
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.fastjson.FastJsonConverterFactory
import shop.request.ShopRequest
import shop.request.SignedRequestParams

/**
 *
 *
 * SDK启动器
 *
 */
class ShopSdk(
    val context: Context,
    sdkConfig: SQShopConfigModel?,
    var mode: Int
) {

    /**
     * Milliseconds of the last move to background, written by AppSwitchListener. It stays 0 until
     * the first background move, which disables the one-hour restart check.
     */
    var lastActiveTime: Long = 0

    companion object {
        /**
         * Static, so each assignment replaces the listener for every ShopSdk instance.
         */
        var payResultListener: SQShopApi.IPayResultListener? = null
        var homeListener: SQShopApi.IPageLoadListener? = null
        var loginListener: SQShopApi.IPageLoadListener? = null
        var userCenterListener: SQShopApi.IPageLoadListener? = null
        var bindMemberCardNoListener: SQShopApi.IPageLoadListener? = null
        var imageLoadEngine: ImageLoadEngine? = null

        /**
         * Maps the page type to an H5 file name, adds params as a query string and launches
         * SinglePageActivity with the result in the "url" extra.
         */
        fun openPage(
            context: Context,
            page: SQShopPageType,
            params: String
        ) {
            // Stays empty for a page type not handled below; then params are ignored and an empty
            // url is sent.
            var url = ""
            when (page) {
                SQShopPageType.SQ_SHOP_PAGE_PRODUCT -> url =
                    "item.html"
                SQShopPageType.SQ_SHOP_PAGE_CART -> url =
                    "shoppingcart.html"
                SQShopPageType.SQ_SHOP_PAGE_ORDER_LIST -> url =
                    "myorderlist.html"
                SQShopPageType.SQ_SHOP_PAGE_ORDER_DETAIL -> url =
                    "myOrderDetail.html"
                SQShopPageType.SQ_SHOP_PAGE_COLLECT -> url =
                    "mycollection.html"
                SQShopPageType.SQ_SHOP_PAGE_COUPONS -> url =
                    "coupons.html"
                SQShopPageType.SQ_SHOP_PAGE_CATEGORY_DETAIL -> url =
                    "search.html"
                SQShopPageType.SQ_SHOP_PAGE_PAY -> url =
                    "payordersdk.html"
            }
            // For example, PRODUCT with "id=5" gives "item.html?id=5", and empty params give
            // "item.html".
            val finalUrl = if (!url.isEmpty() && !TextUtils.isEmpty(params)) {
                "$url?$params"
            } else url
            val intent = Intent(context, SinglePageActivity::class.java)
            intent.putExtra("url", finalUrl)
            // On API 24 through 27 the intent keeps its default flags. On every other level
            // FLAG_ACTIVITY_NEW_TASK is added, so a non-activity context can start it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun openTab(
            context: Context,
            page: SQShopTabType
        ) {
            val intent = Intent(context, TabActivity::class.java)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // CART maps to "Cart" and ORDER_LIST to "order_list". Every other tab type maps to
            // "Home".
            val tag = when (page) {
                SQShopTabType.SQ_SHOP_TAB_CART -> "Cart"
                SQShopTabType.SQ_SHOP_TAB_ORDER_LIST -> "order_list"
                else -> "Home"
            }
            intent.putExtra("TAG_KEY", tag)
            context.startActivity(intent)
        }
    }

    init {
        // Must come first: PrivacyManager's init and both subscribers below read
        // DeviceUtils.appContext.
        DeviceUtils.appContext = context
        // AccountManager.saveAccount reads this to decide whether to post its change event.
        AppConfig.IS_SDK = mode
        if (sdkConfig != null) {
            // An empty domain falls back to h5Domain.
            var domain = sdkConfig.domain;
            if (TextUtils.isEmpty(domain)) {
                domain = sdkConfig.h5Domain + ""
            }
            App.getInstance()
                .setAppMchId(sdkConfig.mchId)
                .setWechatAppId(sdkConfig.wxAppId)
                .setDomain(domain)
                .setH5Domain(sdkConfig.h5Domain)
                .setS1Domain(domain + "/s1.")
                .setYLogDomain(domain + "//ylog.")
                .setEnName(if (mode == 1) sdkConfig.mchId.toString() + "appsdk_" else sdkConfig.appEnName)
                .setCdfi(sdkConfig.cdfi)
                .setScheme(sdkConfig.urlScheme)
                .setEnableSA(sdkConfig.enableSA)
                .setICPCode(sdkConfig.icpCode)
                .setICPName(sdkConfig.icpName)
                .setDeeplinkScheme(sdkConfig.deeplinkScheme)
                .setMemberMode(if (sdkConfig.isMemberMode) 1 else 0)
                .setDefaultLocale(sdkConfig.defaultLocale)
                .build()
        }
        val shopRequest = ShopRequest.getInstance()
        // Network setup runs only while no ApiService exists, so a second ShopSdk reuses the first
        // client.
        if (!shopRequest.hasApiService) {
            // Responses are cached under "responses" in the external cache dir, or in the internal
            // one if that is missing. The cache holds at most 10 MiB, with two values per entry.
            val cacheDir = File(context.getExternalCacheDir() ?: context.cacheDir, "responses")
            // DiskLruCache's constructor is public to Java but internal to Kotlin callers.
            @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
            DiskCacheConfig.instance.setCache(DiskLruCache(FileSystem.SYSTEM, cacheDir, 201105, 2, 10L * 1024 * 1024, TaskRunner(TaskRunner.RealBackend(
                TaskBackendFactory()
            ))))
            // OkHttp runs application interceptors in the order they are added, so signing sees
            // each request before UrlManager rewrites its host.
            shopRequest.clientBuilder = shopRequest.clientBuilder.addInterceptor(SignedRequestParams())
            shopRequest.clientBuilder = shopRequest.clientBuilder.addInterceptor(UrlManager.Holder.INSTANCE.getInterceptor())
            // The default host and UrlManager's global domain are the same; the "static" key maps
            // to the static-content host.
            shopRequest.retrofitBuilder.baseUrl(WebUrls.apiBaseUrl)
            UrlManager.Holder.INSTANCE.setGlobalDomain(WebUrls.apiBaseUrl)
            UrlManager.Holder.INSTANCE.putDomain("static", AppConfig.API_HOST_STATIC_CONTENT)
            // The client is built only after both interceptors are added, so it includes them.
            shopRequest.retrofitBuilder.addConverterFactory(FastJsonConverterFactory.create())
            //添加rx适配器
            shopRequest.retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            //生成
            shopRequest.retrofitBuilder.client(shopRequest.clientBuilder.build())
            // Created last, once the converter, call adapter and client are set on the builder.
            shopRequest.apiService =
                shopRequest.retrofitBuilder.build().create(
                    ApiService::class.java
                )
        }
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(
            ActivityLifecycleHelper.build()
        )
        // The listener gets this instance so it can read mode and context and update
        // lastActiveTime.
        ActivityLifecycleHelper.build()
            .addAppFrontBackSwitchListener(AppSwitchListener(this))
        // Fetches the shop style config with no params; SkinSubscriber hands the result to
        // SkinManager.
        ShopRequest.getInstance()
            .requestData("api/prod/shopStyleConfig", null, SkinSubscriber(SkinManager.getInstance(), DeviceUtils.appContext));
        // Accessing the instance runs PrivacyManager's init now, reading stored consent from
        // "buyer_sp" with the context set above.
        PrivacyManager.InstanceHolder.instance
        SAInitializer.getInstance()
        // Fetches the language choice, handled by LocaleSubscriber.
        ShopRequest.getInstance()
            .requestData("api/prod/sqlangchoose", null, LocaleSubscriber(DeviceUtils.appContext));
    }
}
