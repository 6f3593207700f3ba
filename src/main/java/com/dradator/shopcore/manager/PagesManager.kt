/*
 * Keeps track of which H5 page bundle is active and builds the URLs used to open its pages. On
 * construction it takes the bundled asset version, or a newer unzipped download recorded in
 * preferences, and deletes the other download entries. requestZip downloads a bundle and
 * unzipFiles extracts it into a versioned folder. If the extracted info.json is newer, that folder
 * becomes generalPath, and its page list goes into upgradePages. getPageInfo resolves a page to
 * the unzipped folder, the assets or a remote shop URL, then appends merged query parameters.
 * loadFacade picks the launch activity from a remote storefront setting.
 */
package com.dradator.shopcore.manager

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import app.http.BaseCallback
import app.util.OaidHelper
import com.alibaba.fastjson.TypeReference
import com.google.gson.Gson
import com.dradator.shopcore.model.AppConfig
import com.dradator.shopcore.model.FacadeModel
import com.dradator.shopcore.model.H5PageModel
import com.dradator.shopcore.model.H5ResConfigEntity
import com.dradator.shopcore.model.MessageEvent
import com.dradator.shopcore.ui.FacadeActivity
import com.dradator.shopcore.ui.TabActivity
import com.dradator.shopcore.utils.DeviceKit
import com.dradator.shopcore.utils.DownloadListener
import com.dradator.shopcore.utils.PreferenceUtil
import com.dradator.shopcore.utils.WebUrls
import com.dradator.shopcore.utils.UrlHelper
import com.dradator.shopcore.utils.UrlEntity
import com.dradator.shopcore.utils.AppUtil
import com.dradator.shopcore.utils.GsonUtil
import shop.request.ShopRequest
import http.DownloadObserver
import app.util.DeviceUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.annotations.NonNull
import org.apache.cordova.LOG
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects
import java.util.zip.ZipInputStream

/**
 * A process-wide singleton, reached through getInstance. The constructor is private so that init()
 * runs exactly once.
 */
class PagesManager private constructor() {
    /**
     * The active resource config. It is replaced by init() and compareResConfig, and while it is
     * set, getJsVersionCode reports its resVersion.
     */
    private var entity: H5ResConfigEntity? = null
    private var jsVersionCode = 0
    /**
     * Holds the page names listed by the most recently applied bundle. An empty list makes
     * needReloadByHot answer true for every URL.
     */
    private var upgradePages: MutableList<String> = ArrayList()
    private var downloadPath: String? = null
    /**
     * Allows only one download-and-unzip at a time. requestZip sets it, and it is cleared on
     * download failure or at the end of unzipFiles. It is volatile because those callbacks run off
     * the calling thread.
     */
    @Volatile
    private var isDealWithZip = false
    /**
     * The folder of the active unzipped bundle. While it is empty, getPageInfo falls back to
     * assets or remote pages.
     */
    private var generalPath = ""
    /**
     * Reads the bundled info.json line by line and parses it with Gson. It yields null on any read
     * or parse failure.
     */
    private val versionEntityInAssets: H5ResConfigEntity?
        private get() {
            try {
                val inputStreamReader = InputStreamReader(
                    DeviceUtils.appContext.getResources().getAssets().open(
                        "shopcore/www/info.json"
                    ), "UTF-8"
                )
                val bufferedReader = BufferedReader(inputStreamReader)
                val sb: StringBuilder = StringBuilder()
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
                bufferedReader.close()
                inputStreamReader.close()
                return Gson().fromJson(sb.toString(), H5ResConfigEntity::class.java)
            } catch (e: Exception) {
                e.toString()
            }
            return null
        }

    /**
     * Builds the path once and caches it. The trailing slash matters because GENERAL_PATH appends
     * directly: version 12 gives <cache>/download/shopcore-12.
     */
    private fun getDownloadPath(): String {
        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = OaidHelper.cacheDirPath() + "/download/"
        }
        return downloadPath!!
    }

    /**
     * Parses <loadPath>/www/info.json. It returns null when the file is missing or fails to parse,
     * and callers treat that as an unusable bundle.
     */
    private fun getVersionEntityInRes(loadPath: String): H5ResConfigEntity? {
        val file = File(
            loadPath + File.separator + "www/info.json"
        )
        if (file.exists()) {
            try {
                val entity = FileReader(file).use { Gson().fromJson(it, H5ResConfigEntity::class.java) }
                return entity
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    /**
     * 更新resVersion
     */
    private fun updateJsVersionCode(resVersion: Int) {
        // Switches bundles only when compareResConfig accepts the folder. It then posts
        // MessageEvent(9) and stores the version under "jsVersionCode", so that init() can restore
        // it on the next start.
        val loadPath = String.format(
            GENERAL_PATH, getDownloadPath(), resVersion)
        if (compareResConfig(loadPath, resVersion)) {
            jsVersionCode = resVersion
            generalPath = loadPath
            val event = MessageEvent(9)
            EventBus.getDefault().post(event)
            PreferenceUtil.putValue(resVersion, "jsVersionCode")
            ConsoleLogStore.getInstance().addConsoleMessage("-- upgrade success --", "")
        }
    }

    /**
     * Example: assets resVersion 10 and a stored version of 12. If shopcore-12/www/info.json also
     * says 12, version 12 becomes active and the other download entries are deleted. Otherwise
     * version 10 from assets stays active and nothing is deleted.
     */
    private fun init() {
        entity = versionEntityInAssets
        if (entity != null) {
            jsVersionCode = (entity as H5ResConfigEntity).resVersion
        }
        // A missing stored version reads as 0, so it never beats the asset version.
        val cacheVersionCode: Int = DeviceUtils.appContext.getSharedPreferences(
            "buyer_sp",
            Context.MODE_PRIVATE
        )
            .getInt("jsVersionCode", 0)
        if (jsVersionCode < cacheVersionCode) {
            val loadPath = String.format(
                GENERAL_PATH, getDownloadPath(), cacheVersionCode)
            val h5ResConfigEntity = getVersionEntityInRes(loadPath)
            if (h5ResConfigEntity != null && h5ResConfigEntity.resVersion == cacheVersionCode) {
                jsVersionCode = cacheVersionCode
                generalPath = loadPath
                entity = h5ResConfigEntity
                //清除原有的shopcore
                if (TextUtils.isEmpty(getDownloadPath()) || TextUtils.isEmpty(loadPath)) {
                    return
                }
                // Deletes every other child of the download directory, both older version folders
                // and downloaded zip files. Only the folder being activated is kept.
                val root = File(getDownloadPath())
                val shopcore = File(loadPath)
                val sub: Array<File>? = root.listFiles()
                if (sub != null) {
                    for (i in sub.indices) {
                        if (sub[i].getPath() == shopcore.getPath()) {
                            continue
                        }
                        sub[i].deleteRecursively()
                    }
                }
            }
        }
    }

    /**
     * Example: with upgradePages ["index.html"], a URL containing "index.html" gives true and
     * ".../cart.html" gives false.
     */
    fun needReloadByHot(url: String): Boolean {
        if (upgradePages.isNotEmpty()) {
            for (pageName in upgradePages) {
                if (url.contains(pageName)) {
                    Objects.toString(upgradePages)
                    return true
                }
            }
            return false
        }
        return true
    }

    fun getEntity(): H5ResConfigEntity? {
        return entity
    }

    /**
     * Prefers the active config's resVersion. jsVersionCode is used only while no config is
     * loaded.
     */
    fun getJsVersionCode(): Int {
        return if (null != entity) entity!!.resVersion else jsVersionCode
    }

    /**
     * Wipes and recreates the target version folder before extracting, so files left by an earlier
     * attempt do not mix in. Whatever the outcome, isDealWithZip is cleared at the end, even for a
     * path that does not end in ".zip", so that a later requestZip can proceed.
     */
    private fun unzipFiles(zipPath: String, resVersion: Int) {
        val loadPath = String.format(
            GENERAL_PATH,
            getDownloadPath(), resVersion
        )
        var isSuccess = false
        try {
            if (!TextUtils.isEmpty(zipPath) && zipPath.endsWith(".zip")) {
                val file = File(loadPath)
                if (file.exists()) {
                    file.deleteRecursively()
                }
                // If the folder cannot be created, isSuccess stays false and the active version is
                // left unchanged.
                val success = file.mkdirs()
                if (success) {
                    isSuccess = unzip(zipPath, loadPath)
                }
            }
        } catch (ex: Exception) {
            isSuccess = false
        }
        if (isSuccess) {
            updateJsVersionCode(resVersion)
        }
        isDealWithZip = false
    }

    private fun loadBusinessConfig() {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one. The task runs 5000 ms later.
        val mainThreadHandler = Handler()
        mainThreadHandler.postDelayed(BusinessConfigTask(), 5000)
    }

    /**
     * Starts the delayed business config request, then asks for the storefront config. The
     * callback always fires: FacadeActivity when showType is 2, and TabActivity on failure or for
     * any other value.
     */
    fun loadFacade(callback: FacadeCallback) {
        loadBusinessConfig()
        val call: BaseCallback =
            object : BaseCallback(DeviceUtils.appContext) {
                override fun getTypeReference(): TypeReference<FacadeModel> {
                    return FacadeModelTypeReference()
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    callback.complete(getActivity(0))
                }

                override fun onNext(@NonNull o: Any) {
                    var showType = 0
                    // A null model leaves showType at 0, which selects TabActivity.
                    val model = o as FacadeModel?
                    if (model != null && model.showType == 2) {
                        showType = 1
                    }
                    callback.complete(getActivity(showType))
                }
            }
        ShopRequest.getInstance()
            .requestData("api/social/getshopfrontconfig", null, call)
    }

    private fun getActivity(showType: Int): Class<*> {
        return if (showType == 0) TabActivity::class.java else FacadeActivity::class.java
    }

    /**
     * The file is named after the URL's last path segment inside the download directory. Any
     * existing file with that name is deleted first, so the download starts from an empty file.
     */
    fun loadZip(url: String?, resVersion: Int) {
        val uri = Uri.parse(url)
        val fileName = uri.lastPathSegment
        val savePath = OaidHelper.cacheDirPath() + "/download" + File.separator + fileName
        String.format(
            GENERAL_PATH,
            getDownloadPath(), resVersion
        )
        if (TextUtils.isEmpty(savePath)) {
            return
        }
        val file = File(savePath)
        if (file.exists()) {
            file.delete()
        }
        requestZip(url, savePath, resVersion)
    }

    /**
     * 加载包
     */
    @Synchronized
    fun requestZip(url: String?, savePath: String, resVersion: Int) {
        // Together, @Synchronized and isDealWithZip make a call that arrives during an ongoing
        // download or unzip return at once, with no queueing. The download runs on the io
        // scheduler, and DownloadObserver writes it to savePath.
        if (isDealWithZip) {
            return
        }
        isDealWithZip = true
        val client = ShopRequest.getInstance()
        val listener: DownloadListener = object : DownloadListener {
            override fun onFail(message: String) {
                isDealWithZip = false
            }

            // Unzipping happens on the thread that delivers this callback. loadPath must end in
            // ".zip" for unzipFiles to extract it.
            override fun onFinish(loadPath: String) {
                unzipFiles(loadPath, resVersion)
            }

            override fun onProgress(progress: Int) {
            }

            override fun onStart() {
            }
        }
        val observable = client.apiService.download(url)
        val scheduler = Schedulers.io()
        observable.subscribeOn(scheduler).unsubscribeOn(scheduler).subscribe(DownloadObserver(savePath, listener))
    }

    /**
     * Receives the Activity class that should be launched after the storefront config resolves.
     */
    interface FacadeCallback {
        fun complete(cls: Class<*>?)
    }

    /**
     * Kotlin creates this object on first access, so PagesManager and its init() are built on the
     * first getInstance call.
     */
    object InstanceHolder {
        @Volatile
        @JvmField
        var instance: PagesManager = PagesManager()
    }

    /**
     * 将页面地址转换为带参数的完整地址
     * @param url 传入的参数
     * @return 转化后的encodeUrl
     */
    fun getPageInfo(url: String): String {
        // Pages resolve to the unzipped bundle's www/pages folder first, when generalPath is set.
        val localFileCatalog: String = if (TextUtils.isEmpty(generalPath)) {
            ""
        } else {
            generalPath + File.separator + "www/pages/"
        }
        var resultUrl = UrlHelper.toHtmlUrl(url)
        // URLs rejected by isAllowedUrl are returned exactly as toHtmlUrl produced them, with no
        // parameters added.
        if (UrlHelper.isAllowedUrl(resultUrl)) {
            var entity: UrlEntity? = null
            entity = UrlEntity()
            if (resultUrl.isNotEmpty()) {
                // split[0] is the path and split[1] the query. Any text after a second "?" is
                // ignored.
                val split =
                    resultUrl.trim().split("\\?".toRegex()).toTypedArray()
                entity.baseUrl = split[0]
                // Only relative page names are resolved here. Absolute http, https and file URLs
                // keep split[0] as their base.
                if (!resultUrl.startsWith("http://") && !resultUrl.startsWith("https://")
                    && !resultUrl.startsWith("file://")
                ) {
                    // With the asset base URL, resolution order is: the file in the unzipped
                    // bundle, then the bundled asset, then a remote shop page.
                    if (WebUrls.pageBaseUrl == "file:///android_asset/shopcore/www/pages/") {
                        var localFilePath = ""
                        if (localFileCatalog.isNotEmpty()) {
                            localFilePath =
                                localFileCatalog + split[0]
                            val file = File(localFilePath)
                            localFilePath = if (!localFilePath
                                    .isEmpty() && file.exists()
                            ) {
                                "file://" + file.path
                            } else {
                                ""
                            }
                        }
                        if (localFilePath.isNotEmpty()) {
                            entity.baseUrl = localFilePath
                        } else {
                            val assetManager =
                                DeviceUtils.appContext.assets
                            var fileName = split[0]
                            var existFlag = false
                            try {
                                // Needs an exact match against the names in shopcore/www/pages, so
                                // a name that includes a subfolder never matches here.
                                val assetFileNames = assetManager.list("shopcore/www/pages")
                                for (name in assetFileNames!!) {
                                    if (name == fileName) {
                                        existFlag = true
                                        break
                                    }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            if (existFlag) {
                                entity.baseUrl = WebUrls.pageBaseUrl + split[0]
                            } else {
                                // Example: "goods.html" with current merchant 7 becomes apiBaseUrl
                                // + "shop/7/goods". It is flagged as remote, so the HTTP check
                                // below tests this URL.
                                entity.baseUrl = WebUrls.apiBaseUrl + "shop/" + AppConfig.getCurrentMchId() + "/" + (split[0]).replace(
                                    ".html", ""
                                )
                                entity.isRemotePage = true
                            }
                        }
                    } else {
                        // With any other page base, pages are served relative to its "pages/"
                        // folder.
                        entity.baseUrl = WebUrls.pageBaseUrl + "pages/" + split[0]
                    }
                }
                // Example: "a=1&b=&c&d=2=3" keeps a=1 and d=2. Pairs with an empty key or value,
                // or with no "=", are dropped.
                if (split.size != 1) {
                    val params =
                        split[1].split("&".toRegex()).toTypedArray()
                    entity.params = HashMap<String, Any>()
                    for (param: String in params) {
                        val p = param.split("=".toRegex()).toTypedArray()
                        if (p.size > 1 && p[0].isNotEmpty() && p[1].isNotEmpty()) {
                            entity.params!!.put(p[0], p[1])
                        }
                    }
                }
            }
            //拼接htmlUrl传参
            val isHttpUrl = AppUtil.isHttpUrl(if (TextUtils.isEmpty(entity!!.baseUrl) || !entity!!.isRemotePage) url else entity!!.baseUrl!!)

            //只有http开头的或SDK模式下才会把公共参数传递给H5
            if (isHttpUrl || (AppConfig.IS_SDK == 1)) {
                // 传递公共参数给H5
                val temParamsJson: JSONObject =
                    AccountManager.getInstance().getParams()
                // Account parameters are added only for HTTP targets or in SDK mode. The HTTP
                // check uses the original url unless the page resolved to a remote one.
                if (entity!!.params == null) {
                    entity!!.params = HashMap<String, Any>()
                }
                val it: Iterator<*> = temParamsJson.keys()
                while (it.hasNext()) {
                    val key: String = it.next() as String
                    // In SDK mode the account's cookieId and deviceId are skipped. Both are set
                    // from the device id further down anyway.
                    if (AppConfig.IS_SDK == 1 && (key.equals("cookieId") || key.equals("deviceId"))) {
                        continue
                    }

                    val value: String = temParamsJson.optString(key)
                    //url 上已经有参数，就不覆盖注入
                    if (value.isNotEmpty()) {
                        // A non-empty value already in the URL wins over the account value, and
                        // empty account values are never injected.
                        if (entity!!.params!![key] != null
                            && (entity!!.params!![key] as String).isNotEmpty()
                        ) {
                            continue
                        }
                        entity!!.params!!.put(key, value)
                    }
                }
            }
            // Round-trips the merged parameters through JSON, so only keys that match H5PageModel
            // fields fill the model.
            val pageInfoModel: H5PageModel =
                GsonUtil.fromJson(
                    GsonUtil.toJson(entity!!.params),
                    H5PageModel::class.java
                )
            // Example: a URL with mchid=0, or with no mchid, gets the current merchant id.
            if (pageInfoModel.mchid <= 0) {
                pageInfoModel.mchid = AppConfig.getCurrentMchId()
            }
            // Defaults the language to "zh_CN" when LocaleManager reports none.
            pageInfoModel.lang = if (TextUtils.isEmpty(
                    LocaleManager.getInstance().currentLanguage
                )
            ) "zh_CN" else LocaleManager.getInstance().currentLanguage
            // Both fields always take the device id, overwriting anything from the URL or the
            // account.
            pageInfoModel.cookieId = DeviceKit.getDeviceId(DeviceUtils.appContext)
            pageInfoModel.deviceId = DeviceKit.getDeviceId(DeviceUtils.appContext)
            entity!!.h5PageModel = pageInfoModel
            val sb = StringBuilder("")
            sb.append(entity!!.baseUrl)
            // These SDK flags are added after the model is built. They appear in the query string
            // but not in H5PageModel.
            if (AppConfig.IS_SDK == 1) {
                entity!!.params!!.put("isAppSDK", 1)
                if (AppConfig.IS_MEMBER_MODE == 1) {
                    entity!!.params!!.put(
                        "memno",
                        AccountManager.getInstance().memno
                    )
                }
            }
            // 把页面模型的字段并入参数，空值跳过
            val params = HashMap<String, Any>()
            // Copies every non-null model field back into the parameters, skipping
            // serialVersionUID. Model values such as mchid, lang and deviceId therefore replace
            // the same keys taken from the URL.
            val fields: Array<Field> = H5PageModel::class.java.declaredFields
            for (f: Field in fields) {
                val key = f.name
                if ("serialVersionUID" != key) {
                    try {
                        f.setAccessible(true)
                        val value = f[pageInfoModel]
                        if (value != null) {
                            params[key] = value
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            entity!!.params!!.putAll(params)
            LOG.i("TAG", "url: $entity")
            // A query string is appended only when at least one parameter exists.
            if (entity!!.params!!.size > 0) {
                sb.append("?").append(UrlHelper.buildQueryString(entity!!.params))
            }
            resultUrl = sb.toString()
        }
        return resultUrl
    }

    /**
     * 比较本地和更新包中的info
     */
    private fun compareResConfig(loadPath: String, resVersion: Int): Boolean {

        // Returns true only if the folder's info.json exists, its resVersion equals the requested
        // version, and that version is newer than the current one. Example: current 10, bundle 12
        // listing "index.html,cart.html" gives true, with those two names in upgradePages. A
        // bundle 10 gives false and changes nothing.
        val entityInRes = getVersionEntityInRes(loadPath)
        if (entityInRes != null) {
            if (entityInRes.resVersion == resVersion) {
                if (entityInRes.resVersion > jsVersionCode) {
                    upgradePages.clear()
                    // When the bundle lists no pages, upgradePages stays cleared, which makes
                    // needReloadByHot true for every URL.
                    if (!TextUtils.isEmpty(entityInRes.pages)) {
                        val pageTmp =
                            listOf(*entityInRes.pages!!.split(",".toRegex()).toTypedArray())
                        upgradePages = ArrayList<String>(pageTmp)
                    }
                    entity = entityInRes
                    return true
                }
            }
        }
        return false
    }

    private fun loadPagesFromJson() {}

    /** Unzips zipPath into the folder loadPath; false when the zip cannot be read. */
    private fun unzip(zipPath: String, loadPath: String): Boolean {
        // Each entry is written under loadPath by its entry name. A zip with no entries still
        // returns true. Exceptions other than IOException reach the catch in unzipFiles instead.
        try {
            ZipInputStream(FileInputStream(zipPath)).use { zip ->
                var entry = zip.nextEntry
                while (entry != null) {
                    val file = File(loadPath, entry.name)
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        // Parent folders are created here because a file entry can come before its
                        // folder's own entry, or the zip may have no folder entries at all.
                        file.parentFile?.mkdirs()
                        // copyTo reads only up to the end of the current entry, and nextEntry then
                        // moves on to the next one.
                        FileOutputStream(file).use { zip.copyTo(it) }
                    }
                    entry = zip.nextEntry
                }
            }
            return true
        } catch (e: IOException) {
            return false
        }
    }

    companion object {
        private const val TAG = "PagesManager"

        /**
         * 下载目录中解压后的资源包路径：<下载目录>shopcore-<版本号>
         **/
        private const val GENERAL_PATH = "%sshopcore-%d"

        @JvmStatic
        fun getInstance(): PagesManager {
            return InstanceHolder.instance
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. Because this block
     * comes last, init() runs after the fields are initialized. Moving it higher would let a later
     * initializer, such as generalPath = "", overwrite what init() set.
     */
    init {
        init()
    }
}
