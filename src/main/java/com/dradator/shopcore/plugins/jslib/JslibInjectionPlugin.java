package com.dradator.shopcore.plugins.jslib;

import android.net.Uri;

import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.utils.UrlHelper;

import org.apache.cordova.CordovaPlugin;

public class JslibInjectionPlugin extends CordovaPlugin {
    @Override
    public final Uri remapUri(Uri uri) {
        // 此处会拦截 https 协议网址的请求 将其映射到 assets目录下的对应文件，如果没 https协议的网址则不拦截
        String uriStr = uri.toString();
        if (uriStr.startsWith("https://android_asset/shopcore/jslib/")) {
            return Uri.parse(uriStr.replaceFirst("https://android_asset/shopcore/jslib/", "file:///android_asset/shopcore/jslib/"));
        }
        return super.remapUri(uri);
    }

    /**
     * @return true for allowed urls, otherwise the default decision
     */
    @Override
    public final Boolean shouldAllowBridgeAccess(String url) {
        if (UrlHelper.isAllowedUrl(url)) {
            return true;
        }
        return super.shouldAllowBridgeAccess(url);
    }

    @Override
    public final Object onMessage(String id, Object data) {
        String url = webView.getUrl();
        // Every plugin message arrives here, but only onPageFinished on an allowed page URL
        // injects the script, and the message is passed on to the superclass either way.
        if ("onPageFinished".equals(id) && UrlHelper.isAllowedUrl(url)) {
            String script = "if (!window._global) {window._global = {}};";
            script += "if (!window._global.shopInfo) {window._global.shopInfo={}};";
            // The two guards above make sure shopInfo exists, so Object.assign merges into it, and
            // keys the page set before survive unless they are overwritten here.
            script += "Object.assign(window._global.shopInfo || {}, {";
            script += "'domain': '" + AppConfig.WWW_DOMAIN + "',";
            script += "'h5Domain': '" + AppConfig.WWW_H5_DOMAIN + "',";
            script += "'s1Domain': '" + AppConfig.WWW_S1_DOMAIN + "',";
            script += "'ylogOrigin': '" + AppConfig.WWW_YLOG_DOMAIN + "',";
            script += "'isCdfi': '" + AppConfig.IS_CDFI + "',";
            script += "'enableSA': '" + AppConfig.ENABLE_SA + "',";
            script += "'appKey': '" + AppConfig.getAppKey() + "',";
            script += "'isMemberMode': '" + AppConfig.IS_MEMBER_MODE + "',";
            script += "'icpCode': '" + AppConfig.ICPCODE + "',";
            script += "'icpName': '" + AppConfig.ICPNAME + "',";
            script += "'urlScheme': '" + AppConfig.DEEPLINK_SCHEME + "',";
            // indepMch is the only value written as a JavaScript boolean. The numeric flags above
            // are quoted, so IS_CDFI 1 arrives as the string '1'.
            script += "'indepMch': " + "true" + ",";
            script += "});";
            script += "console.log('GLOBAL INFO IS:', JSON.stringify(window._global.shopInfo));";

            // 将cordova 注入浏览器，方法在 https://android_asset/shopcore/jslib 路径下
            script += "var newscript = document.createElement(\"script\");";
            // The https form of the URL is used so that remapUri above serves the file from
            // assets.
            script += "newscript.src=\"" + "https://android_asset/shopcore/jslib/cordova.js" + "\";";
            script += "document.body.appendChild(newscript);";
            // Runs the assembled script in the current page as a javascript: URL.
            webView.loadUrl("javascript:" + script);

        }
        return super.onMessage(id, data);
    }
}
