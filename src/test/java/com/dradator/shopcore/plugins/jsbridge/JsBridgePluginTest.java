/*
 * Exercises the JsBridgePlugin actions, plus one JsMediaBridgePlugin call and the JsSABridgePlugin
 * actions, on a real SinglePageActivity or TabActivity built by Robolectric. The plugins come from
 * the page's plugin manager and are invoked through Bridge.call with the JSON argument arrays a
 * page would send. Each test checks a visible effect: the next started intent and its extras, host
 * listener calls, stored preferences and account state, view state, or the result text. Host
 * listeners are static on ShopSdk, so tearDown clears them, and several tests set and reset static
 * flags themselves.
 */
package com.dradator.shopcore.plugins.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.core.view.WindowCompat;

import analytics.SAInitializer;
import chat.ChatManager;

import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.manager.LocaleManager;
import com.dradator.shopcore.manager.ShopSdk;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.ui.TabActivity;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.dradator.shopcore.utils.PreferenceUtil;
import com.dradator.shopcore.view.TabItemView;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.google.android.material.tabs.TabLayout;
import com.fenratia.cdfbeauty.R;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import com.dradator.shopcore.manager.PagesManager;
import com.dradator.shopcore.model.H5ResConfigEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The JsBridgePlugin and JsSABridgePlugin actions, called by a page's plugin manager as Cordova calls them. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgePluginTest {
    private ActivityController<SinglePageActivity> controller;
    private SinglePageActivity activity;
    /**
     * The instance the page's plugin manager created, so actions run against this activity's web
     * view.
     */
    private CordovaPlugin plugin;

    @Before
    public void setUp() {
        // Set before building the activity, since setup() runs its creation at once.
        ActivityLifecycleHelper.build().setAppStatus(1); // as SplashActivity does
        controller = Robolectric.buildActivity(SinglePageActivity.class,
                new Intent().putExtra("url", "item.html")).setup();
        activity = controller.get();
        plugin = Bridge.plugin(activity, "JsBridgePlugin");
    }

    @After
    public void tearDown() {
        // The listeners are static, so a listener added by one test would otherwise receive calls
        // made in the next.
        ShopSdk.Companion.setHomeListener(null);
        ShopSdk.Companion.setLoginListener(null);
        ShopSdk.Companion.setPayResultListener(null);
    }

    private Bridge call(String action, String args) throws Exception {
        return Bridge.call(plugin, action, args);
    }

    /**
     * Pops started intents in order. A null result means the action started nothing.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** J15: page urls become html pages; SDK mode sends Home and login to the host's listeners. */
    @Test
    public void navigation() throws Exception {
        // Only the last path segment is kept and given .html, with the query carried over:
        // a/b/item?x=1 becomes item.html?x=1.
        assertTrue(call("navigateTo", "[\"a/b/item?x=1\"]").ok());
        Intent page = next();
        assertEquals(SinglePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("item.html?x=1", page.getStringExtra("url"));
        // open turns a file url's last segment into a full asset page url and appends the shop id
        // and isApp=1.
        assertTrue(call("open", "[\"file:///x/coupons\"]").ok());
        assertEquals("file:///android_asset/shopcore/www/pages/coupons.html?mchid=604158472&isApp=1", next().getStringExtra("url"));
        // A tab page path starts the tab screen keyed by that tab, here Cart, instead of a single
        // page.
        call("switchTab", "[\"pages/shoppingcart\"]");
        Intent tab = next();
        assertEquals(TabActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("Cart", tab.getStringExtra("TAG_KEY"));

        // In SDK mode switchTab opens the tab's page as a single page instead of the tab screen.
        AppConfig.IS_SDK = 1;
        call("switchTab", "[\"shoppingcart\"]");
        assertEquals("shoppingcart.html", next().getStringExtra("url"));
        // switchHome and a navigation to the login page are handed to the host's listeners with
        // the calling activity. Neither one starts a screen.
        List<Context> host = new ArrayList<>();
        SQShopApi.addHomeListener(host::add);
        SQShopApi.addLoginListener(host::add);
        call("switchHome", "[]");
        call("navigateTo", "[\"https://h5.shop.example/pages/login.html\"]");
        assertEquals(List.of(activity, activity), host);
        assertNull(next());

        // The second argument becomes the navigationStyle extra. redirectTo also finishes the
        // current page after opening the new one.
        call("redirectTo", "[\"usercenter\",\"custom\"]");
        page = next();
        assertEquals("usercenter.html", page.getStringExtra("url"));
        assertEquals("custom", page.getStringExtra("navigationStyle"));
        assertTrue(activity.isFinishing());
    }

    /** A missing url is refused with an error and opens nothing. */
    @Test
    public void missingUrlIsRefused() throws Exception {
        // With no url argument the action answers with an error result rather than throwing, and
        // nothing starts.
        Bridge cb = call("navigateTo", "[]");
        assertFalse(cb.ok());
        assertEquals("open error! url is invalid!", cb.msg());
        assertNull(next());
    }

    /** J16: the pay result goes to the host's listener; the window height is set in pixels. */
    @Test
    public void sdkHostEvents() throws Exception {
        AppConfig.IS_SDK = 1;
        List<Object> paid = new ArrayList<>();
        SQShopApi.addPayResultListener((c, code, orderId) -> paid.addAll(List.of(c, code, orderId)));
        // A postMessage whose cmdname is the SDK pay-result command is passed to the pay listener
        // as context, errCode and orderId.
        call("postMessage", "[{\"cmdname\":\"__DRADATOR_SDK_EVT_PAY_RES__\",\"orderId\":\"o1\",\"errCode\":0}]");
        assertEquals(List.of(activity, 0, "o1"), paid);

        // The height is multiplied by the display density and truncated to an int, e.g. 100 at
        // density 2.0 would give 200 pixels.
        call("adjustSdkWindowSize", "[{\"height\":100}]");
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (100 * density), plugin.webView.getView().getLayoutParams().height);
    }

    /** J18: an app counts as installed once its package is. */
    @Test
    public void installedChecks() throws Exception {
        // Answers are text, -1 for not installed and 1 for installed. The test environment starts
        // with neither app.
        assertEquals("-1", call("isWXAppInstalled", "[]").msg());
        Bridge cb = call("isAlipayAppInstalled", "[]");
        assertFalse(cb.ok());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Adding a package with that name to the shadow package manager is all the check needs to
        // report it installed.
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        cb = call("isAlipayAppInstalled", "[]");
        assertTrue(cb.ok());
        assertEquals("1", cb.msg());
    }

    /** J21: scanCode opens the scanner; its result opens the scanned page, on a tab page too, where a granted permission reaches the page. */
    @Test
    public void scan() throws Exception {
        call("scanCode", "[]");
        Intent scanner = next();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // Resolving the intent proves the scanner activity is declared, not merely named in the
        // intent.
        assertNotNull(activity.getPackageManager().resolveActivity(scanner, 0)); // declared in the manifest
        // The scanned text is opened unchanged as the new page's url.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://shop.example/x/item?id=5"));
        assertEquals("https://shop.example/x/item?id=5", next().getStringExtra("url"));

        ActivityController<TabActivity> tabController = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity tabs = tabController.get();
        // On a tab screen the plugin belongs to the current tab fragment, and the scan result must
        // still reach it through the tab activity's result handling.
        Bridge.call(Bridge.plugin(tabs, "JsBridgePlugin"), "scanCode", "[]");
        scanner = shadowOf(tabs).getNextStartedActivity();
        shadowOf(tabs).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://shop.example/x/item?id=6"));
        assertEquals("https://shop.example/x/item?id=6", shadowOf(tabs).getNextStartedActivity().getStringExtra("url"));

        // With a camera source, chooseVideo asks for permissions first, so no answer arrives until
        // the permission result is passed back.
        Bridge video = Bridge.call(Bridge.plugin(tabs, "JsMediaBridgePlugin"), "chooseVideo", "[[\"camera\"],60]");
        ShadowActivity.PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        shadowOf(tabs.getApplication()).grantPermissions(asked.requestedPermissions);
        // An all-zero int array marks every requested permission as granted.
        int[] granted = new int[asked.requestedPermissions.length]; // PERMISSION_GRANTED is 0
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals("1", video.msg());
        tabController.destroy(); // leaves EventBus
    }

    /** J22: with permission the GPS fix goes back as {lat,lng}; without a provider it fails. */
    @Test
    public void location() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled the action fails and opens the location source settings screen.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Bridge cb = call("getLocation", "[]");
        assertFalse(cb.ok());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        cb = call("getLocation", "[]");
        // With GPS enabled the action waits for a fix, so nothing has been sent yet.
        assertNull(cb.result);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.1);
        shadowOf(lm).simulateLocation(fix);
        // Running the main looper delivers the simulated fix to the waiting listener, which then
        // sends {lat,lng}.
        shadowOf(activity.getMainLooper()).idle();
        JSONObject json = new JSONObject(cb.msg());
        assertEquals(22.5, json.getDouble("lat"), 0);
        assertEquals(114.1, json.getDouble("lng"), 0);
    }

    /** J23: network, notification setting, settings screen, resource info, push token, host store. */
    @Test
    public void deviceAndAppInfo() throws Exception {
        // Only the presence of networkType is checked, since its value depends on the test
        // environment.
        assertTrue(new JSONObject(call("getNetworkType", "[]").msg()).has("networkType"));
        assertTrue(new JSONObject(call("getSetting", "[]").msg()).getBoolean("notification"));
        call("openSetting", "[]");
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // The resource info must match whichever entity PagesManager loaded, so the test holds for
        // both sources.
        JSONObject res = new JSONObject(call("getResInfo", "[]").msg());
        H5ResConfigEntity entity = PagesManager.getInstance().getEntity(); // assets' info.json, or a hot update's
        assertEquals(entity.resVersion, res.getInt("resVersion"));
        assertEquals(entity.buildTime, res.getString("buildTime"));
        assertEquals("", call("getXGToken", "[]").msg());
        // The store set through the public API is read back by the page as storeId and storeName.
        SQShopApi.setHostStore("s1", "Store One");
        JSONObject store = new JSONObject(call("getHostStore", "[]").msg());
        assertEquals("s1", store.getString("storeId"));
        assertEquals("Store One", store.getString("storeName"));
    }

    /** J24: shop id, account, stored and session values are kept and read back. */
    @Test
    public void shopAccountAndStorage() throws Exception {
        // A numeric shop id is stored and read back as text.
        call("setMchId", "[123]");
        assertEquals("123", call("getMchId", "[]").msg());
        // The argument is the account JSON as a string inside the array, and saveAccount stores it
        // as the logged-in account.
        call("saveAccount", "[\"{\\\"AccessToken\\\":\\\"t1\\\"}\"]");
        assertTrue(AccountManager.getInstance().isLoggedIn());
        call("setStorage", "[{\"key\":\"k1\",\"data\":\"v1\"}]");
        assertEquals("v1", PreferenceUtil.getString("k1", ""));
        // The session object is kept whole and returned as one JSON object that keeps its value
        // types, here a string and a number.
        call("setSessionStorage", "[{\"s1\":\"a\",\"n\":2}]");
        JSONObject session = new JSONObject(call("getSessionStorage", "[]").msg());
        assertEquals("a", session.getString("s1"));
        assertEquals(2, session.getInt("n"));
        // saveAccount with no argument clears the account, which logs the user out.
        call("saveAccount", "[]");
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    /** J25: opening the chat list or a chat starts the chat manager. */
    @Test
    public void chat() throws Exception {
        // The flag is reset before each action so that each assertion proves that action started
        // the chat manager.
        ChatManager.getInstance().setInitialized(false);
        assertTrue(call("openChatList", "[]").handled);
        assertTrue(ChatManager.getInstance().getInitialized());
        ChatManager.getInstance().setInitialized(false);
        call("openChat", "[{\"toUserId\":\"u1\",\"scene\":\"order\",\"attach\":{\"id\":1}}]");
        assertTrue(ChatManager.getInstance().getInitialized());
    }

    /** J26: red dot and badge events reach the TabActivity's tab views. */
    @Test
    public void tabDecorations() throws Exception {
        ActivityController<TabActivity> tabController = Robolectric.buildActivity(TabActivity.class).setup();
        TabActivity tabs = tabController.get();
        CordovaPlugin tabPlugin = Bridge.plugin(tabs, "JsBridgePlugin");
        // The Cart tab is looked up by key, because the test does not fix its position.
        int i = 0;
        while (!"Cart".equals(tabs.getTabs().get(i).getKey())) i++;
        TabItemView cart = (TabItemView) ((TabLayout) tabs.findViewById(R.id.am_tl)).getTabAt(i).getCustomView();
        // The page addresses a tab by its page name, and shoppingcart is the Cart tab.
        Bridge.call(tabPlugin, "showTabBarRedDot", "[\"shoppingcart\"]");
        assertEquals(View.VISIBLE, cart.countView.getVisibility());
        Bridge.call(tabPlugin, "hideTabBarRedDot", "[\"shoppingcart\"]");
        // Hiding uses INVISIBLE, so the dot keeps its space in the layout.
        assertEquals(View.INVISIBLE, cart.countView.getVisibility());
        Bridge.call(tabPlugin, "setTabBarBadge", "[{\"url\":\"shoppingcart\",\"text\":\"3\"}]");
        assertEquals(View.VISIBLE, cart.badgeView.getVisibility());
        assertEquals("3", cart.badgeView.getText().toString());
        tabController.destroy(); // leaves EventBus
    }

    /** J27: the language is stored and applied when the activity is created again. */
    @Test
    public void language() throws Exception {
        // setLocale stores the language under language_key and makes it current at once. The
        // resources change only when the activity is created again.
        call("setLocale", "[\"en\"]");
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(activity).getString("language_key", ""));
        assertEquals("en", LocaleManager.getInstance().currentLanguage);
        controller.recreate();
        assertEquals(Locale.ENGLISH, controller.get().getResources().getConfiguration().getLocales().get(0));
        LocaleManager.getInstance().currentLanguage = null; // the next app start picks its own
    }

    /** J28: "light" gives light icons (dark off); anything else dark icons. */
    @Test
    public void statusBar() throws Exception {
        View decor = activity.getWindow().getDecorView();
        call("setStatusBarStyle", "[\"light\"]");
        // A light style means light content, so the light status bar appearance is off. An empty
        // argument turns it back on.
        assertFalse(WindowCompat.getInsetsController(activity.getWindow(), decor).isAppearanceLightStatusBars());
        call("setStatusBarStyle", "[]");
        assertTrue(WindowCompat.getInsetsController(activity.getWindow(), decor).isAppearanceLightStatusBars());
    }

    /** J30: agreeing to privacy is stored and starts analytics and chat; unknown actions are not handled. */
    @Test
    public void privacyAndAnalytics() throws Exception {
        CordovaPlugin sa = Bridge.plugin(activity, "JsSABridgePlugin");
        // ENABLE_SA is set before the call so that privacy consent starts analytics. It and the
        // initialized flag are reset at the end.
        AppConfig.ENABLE_SA = 1;
        ChatManager.getInstance().setInitialized(false);
        assertTrue(Bridge.call(sa, "setPrivacyStatus", "[true]").handled);
        // Consent is stored in the buyer_sp preferences under ISAGREEPRIVACY.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("buyer_sp", 0).getBoolean("ISAGREEPRIVACY", false));
        assertTrue(SAInitializer.getInstance().initialized);
        assertTrue(ChatManager.getInstance().getInitialized());
        assertTrue(Bridge.call(sa, "trackSA", "[{\"event\":\"view\",\"properties\":{\"p\":1}}]").handled);
        // execute returns false for an unknown action, which Cordova reports to the page as an
        // invalid action.
        assertFalse(Bridge.call(sa, "unknown", "[]").handled);
        AppConfig.ENABLE_SA = 0;
        SAInitializer.getInstance().initialized = false;
    }
}
