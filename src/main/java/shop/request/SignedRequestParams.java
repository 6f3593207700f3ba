/*
 * Builds the HTTP headers for a shop API request from app, device and time values plus an MD5
 * signature. The signature covers the fixed app values and the caller's parameters, sorted by key
 * as text and wrapped on both sides by one shared table string. After signing, a query string of
 * session and device values, an optional host app id and a cookie id are added. Only the fixed
 * values, not the caller's parameters, reach the returned headers.
 */
package shop.request;

import android.os.Build;
import android.text.TextUtils;

import app.http.BaseRequestParams;
import app.util.CacheFileNameGenerator;
import app.util.DeviceUtils;
import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.utils.AppInfoUtil;
import com.dradator.shopcore.utils.CharCodeTable;
import com.dradator.shopcore.utils.DeviceKit;
import com.dradator.shopcore.utils.UrlHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public final class SignedRequestParams extends BaseRequestParams<SignedRequestParams> {

    @Override
    public final HashMap buildHeaders(TreeMap params) {
        HashMap headers = new HashMap<>();
        String format = "";

        // User-Agent is built by formatting each part with the format string and replacing every
        // space with "=".
        String userAgent = null;
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = String.format(format, "Android");
            userAgent += String.format(format, Build.VERSION.RELEASE);
            userAgent += String.format(format, DeviceKit.getDeviceId(DeviceUtils.appContext));
            userAgent += String.format(format, AppInfoUtil.getVersionName(DeviceUtils.appContext));
            userAgent += String.format(format, AppInfoUtil.getChannelName());
            userAgent = userAgent.replace(" ", "=");

            headers.put("User-Agent", userAgent);
        }

        HashMap _params = new HashMap();
        _params.put("app-key", AppConfig.getAppKey());
        _params.put("app-version", AppInfoUtil.getVersionName(DeviceUtils.appContext));
        _params.put("deviceid", DeviceKit.getDeviceId(DeviceUtils.appContext));
        _params.put("accept-version", "1.0.0");
        long timestamp = System.currentTimeMillis();
        // Sends the current time in milliseconds plus one, so 1000 becomes "1001".
        _params.put("timestamp", String.valueOf(timestamp - -1L));

        String sign = "";

        // Keys are ordered by their text form, so the signed bytes do not depend on insertion
        // order. Caller parameters overwrite any equal app key here.
        TreeMap treeParams = new TreeMap(new ToStringComparator());

        treeParams.putAll(_params);
        treeParams.putAll(params);

        // 签名开始
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            bout.write(CharCodeTable.text.getBytes("utf-8"));

            // Each key is written followed by its value, so {a=1, b=null} gives "a1b" between the
            // wrappers. A null value adds only its key, and a non-String value throws and is
            // caught below.
            for (Iterator iterator = treeParams.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                bout.write(key.getBytes("utf-8"));
                if (treeParams.get(key) != null) {
                    bout.write(((String) treeParams.get(key)).getBytes("utf-8"));
                }
            }

            bout.write(CharCodeTable.text.getBytes("utf-8"));

            byte[] bytes = bout.toByteArray();
            bout.close();

            // The hex MD5 of the wrapped bytes becomes the sign, and on any exception the sign
            // stays empty.
            sign = CacheFileNameGenerator.md5Hex(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // 签名结束

        _params.put("sign", sign);

        HashMap url_params = new HashMap();

        // 如果有登录
        if (AccountManager.getInstance().isLoggedIn()) {
            url_params.put("accesstoken", AccountManager.getInstance().getAccessToken());
            String userId = AccountManager.getInstance().getAccountJsonObject().optString("userId");
            if (userId == null) {
                userId = "";
            }
            url_params.put("userid", userId);
        }

        url_params.put("format", "json");
        url_params.put("network", AppInfoUtil.getNetworkType());
        url_params.put("client", "android");
        url_params.put("type", "buyer");
        url_params.put("channel", AppInfoUtil.getChannelName());
        url_params.put("", Build.VERSION.RELEASE);
        // The request id joins the device id with the current millisecond time plus one.
        url_params.put("requestid", DeviceKit.getDeviceId(DeviceUtils.appContext) + (System.currentTimeMillis() - -1L));
        url_params.put("machinename", Build.MODEL == null ? "" : Build.MODEL);
        url_params.put("", AppConfig.getCurrentMchId());

        // In SDK mode only, hostAppId goes into both the query string and the headers.
        if (AppConfig.IS_SDK == 1) {
            url_params.put("hostAppId", DeviceUtils.appContext.getPackageName());
        }

        // The query string is added after signing, so the sign does not cover it.
        _params.put("", UrlHelper.buildQueryString(url_params));

        if (AppConfig.IS_SDK == 1) {
            _params.put("hostAppId", DeviceUtils.appContext.getPackageName());
        }

        _params.put("cookieid", DeviceKit.getDeviceId(DeviceUtils.appContext));

        headers.putAll(_params);
        return headers;
    }

}
