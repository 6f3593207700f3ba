/*
 * Checks, on one SinglePageActivity built by Robolectric, how its Cordova web view handles
 * resources and page loads. It covers the remapping of the asset url used for cordova.js, bridge
 * access for the page's own url, in-view loading of links, and which urls get shop and account
 * information appended. It also covers the script injected when a page finishes loading and the
 * remapping of filesecret urls to a plugin. Every step uses the web view, plugin manager and
 * resource api taken at the start.
 */
package com.dradator.shopcore.plugins.jslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.manager.PagesManager;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;

import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J31: JslibInjectionPlugin and DecryptResource, as a page's plugin manager loads them from config.xml. */
@RunWith(RobolectricTestRunner.class)
public class JslibPluginTest {
    @Test
    public void injectionAndDecrypt() throws Exception {
        ActivityLifecycleHelper.build().setAppStatus(1); // as SplashActivity does
        SinglePageActivity activity = Robolectric.buildActivity(SinglePageActivity.class,
                new Intent().putExtra("url", "item.html")).setup().get();
        CordovaWebView webView = activity.getCurrentSQShopFragment().webView;
        PluginManager pm = webView.getPluginManager();
        CordovaResourceApi res = webView.getResourceApi();

        // The https asset-host form is remapped to the file asset url. Opening it yields a stream,
        // so the file exists in the assets.
        Uri cordovaJs = res.remapUri(Uri.parse("https://android_asset/shopcore/jslib/cordova.js"));
        assertEquals("file:///android_asset/shopcore/jslib/cordova.js", cordovaJs.toString());
        assertNotNull(res.openForRead(cordovaJs, true).inputStream);

        String page = webView.getUrl();
        assertTrue(pm.shouldAllowBridgeAccess(page));
        // links and redirects, to the shop's own pages or another site, load in the same web view
        WebView view = (WebView) webView.getView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A false return means the web view loads the url itself rather than handing it elsewhere.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://" + AppConfig.WWW_H5_DOMAIN + "/shop/604158472/cart.html"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://other.example/x.html"));
        // another site gets neither shopInfo nor the account's fields, though the white list holds blank hosts
        AccountManager.getInstance().saveAccount("{\"AccessToken\":\"t1\"}");
        String foreign = "https://other.example/";
        assertEquals(foreign, PagesManager.getInstance().getPageInfo(foreign));
        // nor does one whose text merely holds the debug marker or a white-list host outside its own host
        for (String other : new String[]{foreign + "?isDebug=1", foreign + AppConfig.WWW_H5_DOMAIN + "/a.html",
                "https://other" + AppConfig.WWW_H5_DOMAIN + "/a.html"}) {
            assertEquals(other, PagesManager.getInstance().getPageInfo(other));
        }
        // The shop's own domain gets the account fields appended, e.g. AccessToken=t1.
        assertTrue(PagesManager.getInstance().getPageInfo("https://" + AppConfig.WWW_H5_DOMAIN + "/a.html").contains("AccessToken=t1"));
        AccountManager.getInstance().saveAccount(null);
        view.loadUrl(foreign);
        // onPageFinished for a foreign page injects nothing, so the last loaded url is still that
        // page.
        pm.postMessage("onPageFinished", foreign);
        assertEquals(foreign, shadowOf(view).getLastLoadedUrl());
        view.loadUrl(page);
        pm.postMessage("onPageFinished", page);
        // For the shop's own page, the injected javascript merges key-value pairs ending with
        // indepMch into window._global.shopInfo. It also adds a script tag that loads cordova.js
        // from the asset host.
        String js = shadowOf(view).getLastLoadedUrl();
        assertTrue(js, js.matches("javascript:.*Object\\.assign\\(window\\._global\\.shopInfo \\|\\| \\{\\}, \\{"
                + "('\\w+': '[^']*',)+'indepMch': true,\\}\\);.*"
                + "newscript\\.src=\"https://android_asset/shopcore/jslib/cordova\\.js\";.*"));
        assertTrue(js.contains("'h5Domain': '" + AppConfig.WWW_H5_DOMAIN + "',"));

        // filesecret:// goes through DecryptResource; with its key kept blank, decrypting fails to an empty stream
        Uri secret = res.remapUri(Uri.parse("filesecret://info.json"));
        // The custom scheme is rewritten to Cordova's plugin scheme, so reads go through the
        // plugin that owns it.
        assertEquals(CordovaResourceApi.PLUGIN_URI_SCHEME, secret.getScheme());
        CordovaResourceApi.OpenForReadResult read = res.openForRead(secret, true);
        // openForRead gives no stream and a length of 0 rather than throwing.
        assertNull(read.inputStream);
        assertEquals(0, read.length);
    }
}
