/*
 * Robolectric tests that drive the app's screens against the shop server from support.Shop: the
 * splash, deep links, foreground and background switches, the tab home, single pages, the shop
 * front, web page loading and camera or microphone prompts. Every screen is opened through open(),
 * which records its controller so close() can tear it down after the test. idle() and next() move
 * the main looper on so that delayed posts and server answers arrive before the assertions. The
 * assertions check the screens that were started, the URL each WebView last loaded, and the
 * dialogs, toasts and snackbars shown. The static app state the screens read (language, app
 * status, SDK mode, tabs, merchant id, last active time) is set in appMode and restored in close,
 * so every test starts in app mode.
 */
package com.dradator.shopcore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradator.hello.SplashActivity;
import com.dradator.shopcore.App;
import com.dradator.shopcore.manager.LocaleManager;
import com.dradator.shopcore.manager.TabProvider;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.model.TabBadgeModel;
import com.dradator.shopcore.model.TabModel;
import com.dradator.shopcore.model.UpgradeModel;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.dradator.shopcore.utils.DeepLinkHelper;
import com.dradator.shopcore.utils.SnackbarHolder;
import com.dradator.shopcore.view.TabItemView;
import com.fenratia.cdfbeauty.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.DexterActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.Shop;

/** J3-J9: the screens from the splash on, their pages loaded from the shop server, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Prefix of every page the shop loads. The assertions expect a page asked for as "x.html" to
     * load as this prefix plus "x?" and a query, so "category.html" must load a URL starting with
     * pages + "category?".
     */
    private final String pages = "https://" + Shop.server().host() + "/shop/604158472/";
    /**
     * Controllers opened by this test in opening order. close() pauses, stops and destroys each
     * one, so no screen outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** App mode, with the language the shop server chooses already saved, so the start recreates no screen. */
    @Before
    public void appMode() {
        // commit() writes at once rather than in the background, so the saved language is in place
        // before any screen of the test reads it.
        PreferenceManager.getDefaultSharedPreferences(Shop.start()).edit().putString("language_key", "zh_HK").commit();
        LocaleManager.getInstance().currentLanguage = "zh_HK";
        AppConfig.IS_SDK = 0;
        TabProvider.tabs.clear();
        // Status 1 is what a normal start leaves behind; foregroundAndBackground sets -1 to show
        // what a recreated process does.
        ActivityLifecycleHelper.build().setAppStatus(1);
    }

    @After
    public void close() {
        // Each controller goes through pause, stop and destroy in that order, the order a real
        // teardown follows.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        LocaleManager.getInstance().currentLanguage = "zh_HK";
        ActivityLifecycleHelper.build().setAppStatus(1);
        // foregroundAndBackground moves the last active time an hour back, so it is cleared here
        // for the next test.
        SQShopApi.Companion.getShopCoreManager().setLastActiveTime(0);
        AppConfig.IS_SDK = 0;
        TabProvider.tabs.clear();
        // The splash test and the mchId deep link switch the shop to 604158473; both ids are put
        // back to the default shop.
        App.getInstance().setAppMchId(604158472).setMchId(604158472);
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume. The following idle() lets
        // its 200 ms delayed posts run before the caller looks at it.
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        opened.add(ac);
        idle();
        return ac.get();
    }

    /** Runs the main looper 200 ms on (the restart and the error dialog are posted with a delay). */
    private static void idle() {
        // idleFor moves the looper clock forward and runs every task that falls due in that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static Intent page(String url) {
        // The screens read the page to load from the "url" extra.
        return new Intent().putExtra("url", url);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).putExtra("SUB_PAGE", true);
    }

    private static String loaded(CordovaFragment f) {
        // Reads the URL that the fragment's WebView was last asked to load, as recorded by its
        // shadow.
        return shadowOf((WebView) f.webView.getView()).getLastLoadedUrl();
    }

    private static Intent next(Activity a) {
        // idle() first lets delayed starts run. waitFor then pumps the looper until a start is
        // recorded, because server answers arrive on other threads. getNextStartedActivity
        // consumes that start, so the next call sees the one after it.
        idle();
        Shop.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static String target(Intent i) {
        // Keeps only the simple class name, so that for example "...ui.TabActivity" becomes
        // "TabActivity".
        String c = i.getComponent().getClassName();
        return c.substring(c.lastIndexOf('.') + 1);
    }

    /** J3: the splash asks the shop for its front config: tab home, or the shop front for showType 2; from the launcher over a running task it just closes. */
    @Test
    public void splashOpensTabHomeOrShopFront() {
        // With no intent, the splash's choice of screen rests only on the front config the server
        // returns for shop 604158472.
        SplashActivity splash = open(SplashActivity.class, null);
        assertEquals("TabActivity", target(next(splash)));
        assertTrue(splash.isFinishing());
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A launcher intent on a screen that is not the task root is a tap on the icon over a
        // running task; the splash finishes during setup.
        shadowOf(again.get()).setIsTaskRoot(false);
        opened.add(again.setup());
        assertTrue(again.get().isFinishing());
        // The config of shop 604158473 has showType 2, so this splash opens the shop front
        // instead.
        App.getInstance().setAppMchId(604158473);
        assertEquals("FacadeActivity", target(next(open(SplashActivity.class, null))));
    }

    /** J4: a link selects the tab it names, switches the shop, or opens a single page. */
    @Test
    public void deepLinks() {
        TabActivity home = open(TabActivity.class, null);
        // The link path "shoppingcart" becomes tag "Cart". In the tab order showskin, category,
        // search, shoppingcart, usercenter, that is index 3.
        Intent toTab = next(open(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("cdfo2pcn://shop/shoppingcart"))));
        assertEquals("Cart", toTab.getStringExtra("TAG_KEY"));
        TabActivity cart = open(TabActivity.class, toTab);
        assertEquals(3, cart.getCurrentIndex());
        assertTrue(loaded(cart.getCurrentCordovaFragment()).startsWith(pages + "shoppingcart?"));
        // a cold start hands the link to the new tab home, which selects the tab
        assertEquals("Cart", next(open(TabActivity.class, link("cdfo2pcn://shop/shoppingcart"))).getStringExtra("TAG_KEY"));

        // The url parameter is decoded only once. "%252B" becomes "%2B" and "%2B" becomes "+", so
        // the inner address keeps its own escaping: "q=a%2Bb+c".
        assertTrue(DeepLinkHelper.handleSubPageIntent(home, link("cdfo2pcn://shop/online_page?url=https%3A%2F%2Fa.b%2Fc.html%3Fq%3Da%252Bb%2Bc")));
        assertEquals("https://a.b/c.html?q=a%2Bb+c", next(home).getStringExtra("url"));
        // Any other path on the shop's scheme opens a single page with the whole link as its url.
        assertTrue(DeepLinkHelper.handleSubPageIntent(home, link("cdfo2pcn://shop/item?id=3")));
        assertEquals("cdfo2pcn://shop/item?id=3", next(home).getStringExtra("url"));
        // The shop front, given a link, forwards to the tab home and closes itself.
        FacadeActivity front = open(FacadeActivity.class, link("cdfo2pcn://shop/item?id=3"));
        assertEquals("TabActivity", target(next(front)));
        assertTrue(front.isFinishing());

        // A link carrying mchId is not handled as a sub page (false), but it still switches the
        // current shop.
        assertFalse(DeepLinkHelper.handleSubPageIntent(home, link("cdfo2pcn://shop/?mchId=604158473")));
        assertEquals(604158473, AppConfig.getCurrentMchId());
        // A different scheme, and an intent without the SUB_PAGE extra, are both refused. The null
        // check below proves none of the three started a screen.
        assertFalse(DeepLinkHelper.handleSubPageIntent(home, link("https://shop/shoppingcart")));
        assertFalse(DeepLinkHelper.handleSubPageIntent(home, new Intent(Intent.ACTION_VIEW, Uri.parse("cdfo2pcn://shop/cart"))));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** J5: back after more than an hour away, or a screen of a recreated process, starts the app over. */
    @Test
    public void foregroundAndBackground() {
        CordovaFragment f = open(SinglePageActivity.class, page("category.html")).cordovaFragment;
        ActivityLifecycleHelper helper = ActivityLifecycleHelper.build();
        // 0 sends the app to the background and 1 brings it back. Each switch queues a script for
        // the page, and the last queued script names the stage.
        helper.frontAndBackSwitch(0);
        assertTrue(f.getPendingJsList().get(f.getPendingJsList().size() - 1).contains("'back_stage'"));
        helper.frontAndBackSwitch(1);
        assertTrue(f.getPendingJsList().get(f.getPendingJsList().size() - 1).contains("'front_stage'"));
        idle();
        // A return within the hour starts nothing.
        assertNull(shadowOf(Shop.start()).getNextStartedActivity());

        helper.frontAndBackSwitch(0);
        // 3,601,000 ms is one hour and one second, just past the limit, so the return that follows
        // starts the splash.
        SQShopApi.Companion.getShopCoreManager().setLastActiveTime(System.currentTimeMillis() - 3_601_000L);
        helper.frontAndBackSwitch(1);
        assertEquals("SplashActivity", target(next(f.getActivity())));

        // Status -1 marks a recreated process: any screen opened now hands over to the splash.
        helper.setAppStatus(-1);
        assertEquals("SplashActivity", target(next(open(TabActivity.class, null))));
    }

    /** J5: opening a sixth product page closes the oldest; the four newest stay. */
    @Test
    public void sixthProductPageClosesTheOldest() {
        List<Activity> items = new ArrayList<>();
        // Six product pages are opened in a row. After the sixth the first one is finishing and
        // pages 2 to 5 still run; page 1 is not checked here.
        for (int i = 0; i < 6; i++) {
            items.add(open(SinglePageActivity.class, page("item.html?id=" + i)));
        }
        assertTrue(items.get(0).isFinishing());
        for (int i = 2; i < 6; i++) {
            assertFalse(items.get(i).isFinishing());
        }
    }

    /** J6: five tabs in app mode (three in SDK mode), each page loaded through PagesManager; count dot, badge, back twice. */
    @Test
    public void tabHome() {
        TabActivity a = open(TabActivity.class, null);
        TabLayout tl = a.findViewById(R.id.am_tl);
        String[] names = {"showskin", "category", "search", "shoppingcart", "usercenter"};
        assertEquals(5, tl.getTabCount());
        for (int i = 0; i < 5; i++) {
            tl.getTabAt(i).select();
            idle();
            assertEquals(i, a.getCurrentIndex());
            assertTrue(loaded(a.getCurrentCordovaFragment()).startsWith(pages + names[i] + "?"));
            // Each tab's custom view shows the name resource of the TabModel at the same index.
            assertEquals(a.getText(a.getTabs().get(i).getNameId()), ((TabItemView) tl.getTabAt(i).getCustomView()).titleView.getText());
        }
        // Event 100 with a tag shows that tab's count dot. Event 102 carries a badge that is
        // matched to a tab by its url, here the cart at index 3.
        EventBus.getDefault().post(new MessageEvent(100, "Cart"));
        TabBadgeModel badge = new TabBadgeModel();
        badge.setUrl("shoppingcart.html");
        badge.setText("3");
        EventBus.getDefault().post(new MessageEvent(102, badge));
        TabItemView cart = (TabItemView) tl.getTabAt(3).getCustomView();
        assertEquals(View.VISIBLE, cart.countView.getVisibility());
        assertEquals("3", cart.badgeView.getText().toString());
        // a refresh that brings a tab the layout does not have: its count event changes nothing
        TabProvider.tabs.add(new TabModel("Extra"));
        a.onMessageEvent(new MessageEvent(1));
        a.onMessageEvent(new MessageEvent(100, "Extra"));
        assertEquals(5, tl.getTabCount());

        // Event 6 carries an upgrade model. Its dialog cannot be cancelled, and its positive
        // button ends in the "download in browser" toast.
        EventBus.getDefault().post(new MessageEvent(6, new UpgradeModel(2, "https://a.b/app.apk")));
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(upgrade).isCancelable());
        ((androidx.appcompat.app.AlertDialog) upgrade).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(a.getString(R.string.shop_core_download_browser), ShadowToast.getTextOfLatestToast());

        // The first back press is consumed and keeps the screen; only a second press finishes it.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(a.isFinishing());

        // With the tabs cleared, a tab home opened in SDK mode builds only three tabs.
        AppConfig.IS_SDK = 1;
        TabProvider.tabs.clear();
        assertEquals(3, ((TabLayout) open(TabActivity.class, null).findViewById(R.id.am_tl)).getTabCount());
    }

    /** J7: a single page loads its url under a title bar: home (product pages) opens the tab home, back closes it; titlestyle=custom has none. */
    @Test
    public void singlePage() {
        SinglePageActivity a = open(SinglePageActivity.class, page("item.html?id=3"));
        CordovaFragment f = a.cordovaFragment;
        // The page is loaded under its own name with the id kept in the query, and it counts as a
        // product detail page.
        assertTrue(loaded(f).startsWith(pages + "item?") && loaded(f).contains("id=3"));
        assertTrue(f.isProdDetail());
        // Child 2 of the title bar is the right image, the home button.
        f.titleBar.getChildAt(2).performClick(); // the right image: home
        Intent home = next(a);
        assertEquals("TabActivity", target(home));
        // These flags clear the whole task, so the tab home becomes its only screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        f.titleBar.getLeftView().performClick();
        assertTrue(a.isFinishing());
        SinglePageActivity custom = open(SinglePageActivity.class, page("category.html?titlestyle=custom"));
        // titlestyle=custom leaves the fragment without a title bar; the page then closes itself
        // by posting "exit" to the plugin manager.
        assertNull(custom.cordovaFragment.titleBar);
        custom.cordovaFragment.webView.getPluginManager().postMessage("exit", null);
        assertTrue(custom.isFinishing());
    }

    /** J8: the shop front shows shopfront.html whatever its intent asks for. */
    @Test
    public void shopFront() {
        FacadeActivity a = open(FacadeActivity.class, page("category.html"));
        // The intent asks for category.html, yet the loaded URL is the shop front's page.
        assertTrue(loaded(a.cordovaFragment).startsWith(pages + "shopfront?"));
    }

    /**
     * J9: reload (history cleared and queued scripts run once loaded; again on resume when the page address changed),
     * page title, and load errors (none shown for a failed host lookup).
     */
    @Test
    public void webPageHost() throws Exception {
        SinglePageActivity a = open(SinglePageActivity.class, page("category.html"));
        CordovaFragment f = a.cordovaFragment;
        WebView view = (WebView) f.webView.getView();
        f.reloadUrl("search.html");
        assertTrue(loaded(f).startsWith(pages + "search?"));
        // addLog queues scripts. Once onPageFinished runs, the reload flag is cleared, and within
        // a second the queued scripts run as one "javascript:" URL ending in "a();b();".
        f.addLog("a()");
        f.addLog("b()");
        shadowOf(view).getWebViewClient().onPageFinished(view, loaded(f));
        assertFalse(f.reloadRequested);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(loaded(f), loaded(f).startsWith("javascript:") && loaded(f).endsWith("a();b();"));
        // After a language change, pausing and resuming the screen reloads the same page with
        // lang=en and sets reloadRequested again.
        LocaleManager.getInstance().currentLanguage = "en";
        opened.get(0).pause().resume();
        assertTrue(f.reloadRequested);
        assertTrue(loaded(f).startsWith(pages + "search?") && loaded(f).contains("lang=en"));
        f.cordovaInterface.onReceivedTitle("Search");
        assertEquals("Search", f.titleBar.getCenterTextView().getText().toString());
        // A title that looks like an address is not shown: the centre text is left empty.
        f.cordovaInterface.onReceivedTitle("https://x/search.html");
        assertEquals("", f.titleBar.getCenterTextView().getText().toString());

        // WebViewClient uses -2 for a failed host lookup and -8 for a timeout. The first error
        // keeps the web view visible and shows no dialog. put() changes the same object, so the
        // second message carries -8: the web view is hidden and a dialog reads "description
        // errorCode:code", whose OK button closes the page.
        JSONObject error = new JSONObject().put("errorCode", -2).put("description", "Timeout").put("url", "x");
        f.webView.getPluginManager().postMessage("onReceivedError", error);
        idle();
        assertEquals(View.VISIBLE, f.webView.getView().getVisibility());
        f.webView.getPluginManager().postMessage("onReceivedError", error.put("errorCode", -8));
        idle();
        assertEquals(View.GONE, f.webView.getView().getVisibility());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Timeout errorCode:-8", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    /** J14: a page asks for the camera: denied for good -> settings dialog; rationale first, cancel -> page denied; granted -> page granted. */
    @Test
    public void permissionPrompts() {
        SinglePageActivity a = open(SinglePageActivity.class, page("item.html"));
        WebChromeClient chrome = shadowOf((WebView) a.cordovaFragment.webView.getView()).getWebChromeClient();
        // A one-element array lets the anonymous request record the page's answer from inside its
        // methods.
        String[] answer = new String[1];
        // Shared with the request below; it is later switched to audio to test the microphone.
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        PermissionRequest camera = new PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return resources;
            }

            public void grant(String[] resources) {
                answer[0] = "grant";
            }

            public void deny() {
                answer[0] = "deny";
            }
        };
        // With no permission and no rationale, the request starts the Dexter prompt screen.
        // Denying it there leads to the "open settings" dialog for Camera, whose positive button
        // opens this package's app details settings.
        chrome.onPermissionRequest(camera);
        Intent prompt = next(a);
        assertNotNull(a.getPackageManager().resolveActivity(prompt, 0)); // declared in the manifest
        Activity dexter = open(DexterActivity.class, prompt);
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.shop_core_open_setting, "Camera"), shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = next(a);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        // When a rationale is due, a snackbar first explains what the camera is for. Cancelling
        // the "need this permission" dialog after the prompt denies the page and dismisses the
        // snackbar.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ShadowBuild.setManufacturer("HUAWEI");
        chrome.onPermissionRequest(camera);
        Snackbar hint = SnackbarHolder.getSnackbar();
        assertEquals(a.getString(R.string.shop_core_permission_hint, "Camera", a.getString(R.string.shop_core_permission_photo_desc)),
                ((TextView) hint.getView().findViewById(R.id.snackbar_text)).getText().toString());
        open(DexterActivity.class, next(a));
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.shop_core_need_this_permission, "Camera"), shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("deny", answer[0]);
        assertFalse(hint.isShownOrQueued());

        // Once the permission is held, the page is granted directly and no prompt starts.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome.onPermissionRequest(camera);
        assertEquals("grant", answer[0]);

        // the microphone has no label: its rationale dialog still shows
        resources[0] = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        // With no label for audio, the dialog title is filled with an empty name.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        chrome.onPermissionRequest(camera);
        open(DexterActivity.class, next(a));
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.shop_core_need_this_permission, ""), shadowOf(d).getTitle().toString());
    }
}
