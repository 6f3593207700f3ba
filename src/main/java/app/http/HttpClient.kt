/*
 * Holds shared OkHttp and Retrofit builders and the api service that request calls go through. The
 * constructor builds a TLS client around the platform's default X509 trust manager, limits it to
 * TLS 1.3 and 1.2 with 60-second timeouts, and leaves a bare Retrofit builder for other code to
 * finish. apiService must be assigned before requestData runs, or the lateinit access throws.
 * requestData maps the raw response string with the callback's typeReference, then applies the
 * scheduler transformer, then hands the result to the callback. parseBaseResponse reads status and
 * msg from a JSON string on its own.
 */
package app.http

import android.text.TextUtils
import com.dradator.shopcore.http.base.ApiService
import com.dradator.shopcore.model.BaseResponse
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import org.json.JSONException
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import retrofit2.Retrofit
import java.security.KeyStore
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

open class HttpClient {
    lateinit var apiService: ApiService
    /** False until the first ShopSdk has built the api service. */
    val hasApiService: Boolean get() = ::apiService.isInitialized
    lateinit var retrofitBuilder: Retrofit.Builder
    lateinit var clientBuilder: OkHttpClient.Builder
    fun requestData(tag: String?, mapStr: Map<String, String?>?, callback: BaseCallback) {
        // A null map becomes an empty HashMap, so the service always receives a non-null parameter
        // map.
        val call: Observable<String> = apiService.get(tag, mapStr ?: HashMap())
        // Nothing runs until subscribe. The typeReference mapping is composed before the scheduler
        // transformer.
        call.compose(TypeReferenceMapper(this, callback.typeReference))
            .compose(ObservableSchedulers())
            .subscribe(callback)
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun parseBaseResponse(responseDataStr: String?): BaseResponse? {
            // Null or empty input returns null. Non-empty text that is not a JSON object makes the
            // JSONObject constructor throw JSONException.
            if (TextUtils.isEmpty(responseDataStr)) return null
            val baseResponse = BaseResponse()
            val jsonObject = JSONObject(responseDataStr)
            if (jsonObject.has("status")) {
                baseResponse.status = (jsonObject.getInt("status"))
            }
            // This key is read after "status", so when both are present the capitalised one wins:
            // {"status":1,"Status":2} yields status 2. A missing key leaves the BaseResponse
            // default unchanged.
            if (jsonObject.has("Status")) {
                baseResponse.status = (jsonObject.getInt("Status"))
            }
            if (jsonObject.has("msg")) {
                baseResponse.msg = (jsonObject.getString("msg"))
            }
            return baseResponse
        }
    }


    init {
        val trustManager: X509TrustManager
        val sslSocketFactory: SSLSocketFactory
        try {
            val trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // Exactly one X509TrustManager is required because sslSocketFactory below takes it as
            // a separate argument. Any other result stops construction.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw java.lang.IllegalStateException(
                    "Unexpected default trust managers:"
                            + trustManagers.contentToString()
                )
            }
            trustManager = trustManagers[0] as X509TrustManager //X509TrustManager

            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, arrayOf<TrustManager?>(trustManager), null)
            sslSocketFactory = sslContext.socketFactory


            // Build a client with the TLS setup first, then continue configuring a copy of it
            clientBuilder = OkHttpClient.Builder().apply {
                sslSocketFactory(sslSocketFactory, trustManager)
            }.build().newBuilder()

        } catch (e: Exception) {
            // Any TLS setup failure is rethrown unchecked, so constructing HttpClient fails
            // outright.
            throw RuntimeException(e)
        }

        val cs = ConnectionSpec.Builder(
            ConnectionSpec.MODERN_TLS
        ).apply {
            tlsVersions(
                *arrayListOf(
                    TlsVersion.TLS_1_3,
                    TlsVersion.TLS_1_2
                ).toTypedArray<TlsVersion>()
            )
        }.build()
        // Both specs allow only TLS 1.3 and 1.2. The second differs only in the cipher suites it
        // inherits from COMPATIBLE_TLS.
        val list = listOf(cs, ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2).build())
        // These builder calls change clientBuilder in place, so the returned builder needs no
        // reassignment.
        clientBuilder
            .connectTimeout(60000L, unit = TimeUnit.MILLISECONDS)
            .writeTimeout(60000L, unit = TimeUnit.MILLISECONDS)
            .readTimeout(60000L, unit = TimeUnit.MILLISECONDS)
            .connectionSpecs(list)



        // Only an empty builder is created here. Retrofit requires a base URL to be set before
        // build().
        retrofitBuilder = Retrofit.Builder()


    }


}
