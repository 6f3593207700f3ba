/*
 * Drives the public static SQShopApi calls against a started shop application and checks what they
 * leave behind: account state, the login request the test server received, started screens and
 * their url extras, AppConfig fields, and MessageEvents on the default EventBus. The test object
 * subscribes to EventBus only around the calls under test and collects events in a shared list
 * that the assertions read afterwards. Screen checks pop the application's started intents in the
 * order the calls started them.
 */
package com.dradator.shopcore.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dradator.shopcore.manager.AccountManager;
import com.dradator.shopcore.manager.AppStartTest;
import com.dradator.shopcore.manager.ShopSdk;
import com.dradator.shopcore.model.AppConfig;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.ui.CordovaFragment;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.ui.TabActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import support.Shop;

/** J32: the public SDK calls of SQShopApi. */
@RunWith(RobolectricTestRunner.class)
public class SQShopApiTest {
    /**
     * Filled by on() only while this object is registered with EventBus. Tests read the first or
     * last entry, so registration is kept tight around the call being checked.
     */
    private final List<MessageEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Each test instance starts the shop application. It serves as the Context for the page
     * openers and as the source of started intents.
     */
    private final Application app = Shop.start();

    @Subscribe
    public void on(MessageEvent event) {
        events.add(event);
    }

    @Test
    public void ssoLogsInAndLogoutClearsAccount() throws Exception {
        // A thread-safe list because the sso answers are awaited with Shop.waitFor rather than
        // checked straight after the call.
        List<String> results = new CopyOnWriteArrayList<>();
        SQShopApi.ILoginListener listener = (code, msg) -> results.add(code + " " + msg);
        SQSsoModel model = new SQSsoModel();
        // Without a userUUID the call is refused with code -1, which is the first of the three
        // entries checked below.
        SQShopApi.sso(model, true, listener); // no userUUID
        model.setUserUUID("user-1001");
        SQShopApi.sso(model, true, listener);
        // Waits for both the refusal and the login answer before the third call, which relies on
        // the account already being saved.
        Shop.waitFor(() -> results.size() == 2);
        SQShopApi.sso(model, false, listener); // logged in already: answered at once, no request
        assertEquals(Arrays.asList("-1 sso login faild! params need useruuid", "0 ", "0 "), results);
        // The recorded request body is JSON whose openId is the userUUID set above.
        Map<String, String> login = AppStartTest.request("/api/usercenter/cloudapilogin");
        assertTrue(login.get("form.__KEY_POST_DATA").startsWith("{\"openId\":\"user-1001\","));
        AppStartTest.assertSigned(login);
        assertTrue(SQShopApi.isLogin());
        // The account JSON saved from the login reply holds userId 1001.
        assertEquals(1001, AccountManager.getInstance().getAccountJsonObject().optInt("userId"));
        // isLogin depends on a registered ShopSdk: with none it reports false even with a saved
        // account. The manager is restored so the later calls run with it.
        ShopSdk registered = SQShopApi.Companion.getShopCoreManager();
        SQShopApi.Companion.setShopCoreManager(null); // as before the host registers the shop
        assertFalse(SQShopApi.isLogin());
        SQShopApi.Companion.setShopCoreManager(registered);

        SQShopApi.bindMemberCardNo("card-1");
        assertEquals("card-1", AccountManager.getInstance().getMemno());
        // Registered only around logout so that the last collected event is the one logout posts,
        // code 11.
        EventBus.getDefault().register(this);
        SQShopApi.logout();
        EventBus.getDefault().unregister(this);
        assertFalse(SQShopApi.isLogin());
        // Logout also blanks the member card number bound above.
        assertEquals("", AccountManager.getInstance().getMemno());
        assertEquals(11, events.get(events.size() - 1).getCode());
    }

    @Test
    public void pageOpenersStartScreensWithTheirUrls() {
        // Each opener starts one screen whose url extra is the page file with the call's arguments
        // as query parameters, e.g. product 42 gives item.html?productId=42.
        SQShopApi.pushPageProduct(app, "42");
        started(SinglePageActivity.class, "url", "item.html?productId=42");
        SQShopApi.pushPageShopCart(app);
        started(SinglePageActivity.class, "url", "shoppingcart.html");
        SQShopApi.pushPagePay(app, "o1", "u1");
        started(SinglePageActivity.class, "url", "payordersdk.html?outerMainOrderNo=o1&outerUserId=u1");
        SQShopApi.pushPagePay(app, "o1", "u1", "2");
        started(SinglePageActivity.class, "url", "payordersdk.html?outerMainOrderNo=o1&outerUserId=u1&autoPayType=2");
        SQShopApi.pushPageMyOrderList(app);
        started(SinglePageActivity.class, "url", "myorderlist.html");
        // Without a tab type the tab screen opens on Home. Each SQShopTabType maps to its own
        // TAG_KEY value.
        SQShopApi.pushPageTabs(app);
        started(TabActivity.class, "TAG_KEY", "Home");
        SQShopApi.pushPageTabs(app, SQShopApi.SQShopTabType.SQ_SHOP_TAB_CART);
        started(TabActivity.class, "TAG_KEY", "Cart");
        SQShopApi.pushPageTabs(app, SQShopApi.SQShopTabType.SQ_SHOP_TAB_ORDER_LIST);
        started(TabActivity.class, "TAG_KEY", "order_list");
        // The two fragment factories differ only in the clientSource query value of their launch
        // url.
        assertEquals("showskin.html?clientSource=5",
                ((CordovaFragment) SQShopApi.createPageShopMicroHome(app)).getLaunchUrl());
        assertEquals("showskin.html?clientSource=4",
                ((CordovaFragment) SQShopApi.createPageShopWindow(app)).getLaunchUrl());
    }

    @Test
    public void registerShopConfigCopiesPlainConfigForSdkMode() {
        SQShopConfig config = new SQShopConfig(604158472);
        config.setWxAppId("wx-1");
        SQShopApi.registerShopConfig(app, config);
        // Arrays.asList boxes the three values now, so the list keeps the SDK-mode settings after
        // onCreate below restores the app's own config.
        List<Object> sdk = Arrays.asList(AppConfig.IS_SDK, AppConfig.EN_NAME, AppConfig.WECHAT_APP_ID);
        Shop.start().onCreate(); // back to the app's own config
        // EN_NAME is the shop id passed to SQShopConfig followed by appsdk_: 604158472 gives
        // 604158472appsdk_.
        assertEquals(Arrays.asList(1, "604158472appsdk_", "wx-1"), sdk);
    }

    @Test
    public void handleWechatPayTakesOnlyOwnPayResults() {
        PayResp own = new PayResp();
        own.extData = "DRADATOR";
        PayResp other = new PayResp();
        other.extData = "other";
        EventBus.getDefault().register(this);
        // A PayResp without extData, one with foreign extData and a non-pay response are all
        // declined. The first collected event therefore comes from the accepted one.
        assertFalse(SQShopApi.handleWechatPay(new PayResp()));
        assertFalse(SQShopApi.handleWechatPay(other));
        assertFalse(SQShopApi.handleWechatPay(new SendAuth.Resp()));
        assertTrue(SQShopApi.handleWechatPay(own));
        EventBus.getDefault().unregister(this);
        // Code 3 carries the accepted PayResp object itself as its data.
        assertEquals(3, events.get(0).getCode());
        assertSame(own, events.get(0).getData());
    }

    /**
     * Pops the next started intent, so checks must follow the order in which the calls started
     * screens. If nothing was started, the intent is null and the check fails.
     */
    private void started(Class<?> screen, String key, String value) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }
}
