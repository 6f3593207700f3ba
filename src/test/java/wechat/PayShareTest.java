/*
 * Calls JsBridgePlugin's share, pay, requestPayment, openMiniProgram and login actions the way
 * Cordova does, on a single page of the test shop. Cb records the result the plugin would hand to
 * JS. installWeChat adds a WeChat package that passes the SDK's checks, sentToWeChat reads the
 * request the SDK started, and reply sends WeChat's answer back through MMessageActV2 to the app's
 * entry activity. Each test then checks the recorded result, the request contents, and any toast
 * or dialog.
 */
package wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dradator.hello.AlipayActivity;
import com.dradator.shopcore.open.api.SQShopApi;
import com.dradator.shopcore.plugins.jsbridge.JsBridgePlugin;
import com.dradator.shopcore.ui.ShareDialog;
import com.dradator.shopcore.ui.SinglePageActivity;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.fenratia.cdfbeauty.R;
import com.fenratia.cdfbeauty.wxapi.WXEntryActivity;
import com.fenratia.cdfbeauty.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import app.pay.alipay.AlipayAdapter;
import callbacks.AliPayCallback;
import support.Shop;

/**
 * J11, J17, J19, J20, J33 and SQShopApi's wechat* calls: JsBridgePlugin's share and payment actions as
 * Cordova calls them, with the real WeChat and Alipay SDKs; WeChat's replies come as WeChat sends them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayShareTest {
    /**
     * Args for requestPayment: one JSON object in an array. Its payToken comes back as the
     * prepayId of the request sent to WeChat.
     */
    private static final String PAY = "[{\"merchantId\":\"m1\",\"payToken\":\"wx1\",\"nonceStr\":\"n\","
            + "\"timeStamp\":\"1\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"s\"}]";
    private Application app;
    private ActivityController<SinglePageActivity> controller;
    private SinglePageActivity page;
    private JsBridgePlugin plugin;
    private String img;

    /** What the plugin hands back to JS. */
    static class Cb extends CallbackContext {
        PluginResult result;

        Cb() {
            super("cb", null);
        }

        @Override
        public void sendPluginResult(PluginResult r) {
            result = r;
        }
    }

    @Before
    public void openPage() {
        app = Shop.start();
        ActivityLifecycleHelper.build().setAppStatus(1); // the app came up through its splash screen
        img = "https://" + Shop.server().host() + "/img/";
        controller = Robolectric.buildActivity(SinglePageActivity.class, new Intent().putExtra("url",
                "https://" + Shop.server().host() + "/shop/604158472/index.html")).setup();
        page = controller.get();
        // The plugin instance is looked up by its service name from the page's own plugin manager.
        plugin = (JsBridgePlugin) page.cordovaFragment.webView.getPluginManager().getPlugin("JsBridgePlugin");
    }

    private Cb call(String action, String args) throws Exception {
        Cb cb = new Cb();
        // execute must return true, meaning the action was accepted; the idle() then runs the
        // main-thread posts the action makes.
        assertTrue(plugin.execute(action, args, cb));
        shadowOf(Looper.getMainLooper()).idle();
        return cb;
    }

    private static void assertSent(Cb cb, boolean ok, String msg) {
        assertNotNull("nothing sent back", cb.result);
        // getStatus() returns the status as an int, so it is compared with the enum's ordinal.
        assertEquals((ok ? PluginResult.Status.OK : PluginResult.Status.ERROR).ordinal(), cb.result.getStatus());
        assertEquals(msg, cb.result.getStrMessage());
    }

    /** WeChat as a phone has it: its package, signed with the certificate the SDK checks, and its SDK meta-data. */
    private void installWeChat() throws Exception {
        // The certificate the SDK compares against is read from its own class, so the installed
        // package passes the SDK's signature check. The meta-data declares the SDK version and the
        // pay entry class.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION",
                com.tencent.mm.opensdk.constants.Build.SDK_INT);
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /** The request bundle the SDK started WeChat with. */
    private Bundle sentToWeChat() {
        // Consumes the start, so the next call sees the following one.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** WeChat's reply, sent the way WeChat sends it: the response bundle in an intent to the app's entry activity. */
    private void reply(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = b;
        assertTrue(MMessageActV2.send(app, args));
        assertTrue(Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity()).setup().get().isFinishing());
    }

    private ShareDialog share(String item) throws Exception {
        // The share action takes its items as an array nested inside the argument array. The sheet
        // is then found by its fragment tag.
        call("share", "[[" + item + "]]");
        return (ShareDialog) page.getSupportFragmentManager().findFragmentByTag("ShareDialog");
    }

    @Test
    public void shareSheetItems() throws Exception {
        String web = "{\"type\":1,\"title\":\"T\",\"webpageUrl\":\"https://w/\",\"thumbUrl\":\"" + img;
        // Without WeChat installed, the WeChat option is hidden.
        assertEquals(View.GONE, share(web + "red.png\"}").getWechatTv().getVisibility());
        installWeChat();
        share(web + "red.png\"}").getWechatTv().performClick();
        // The thumbnail is downloaded before sending, so the test waits for the start to appear.
        Shop.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat());
        assertEquals("https://w/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(req.message.thumbData.length > 0);

        share("{\"type\":4,\"userName\":\"gh_1\",\"path\":\"p\",\"webpageUrl\":\"https://w/\",\"thumbUrl\":\"" + img + "blue.png\"}")
                .getWechatTv().performClick();
        Shop.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The mini-program's user name is sent with "@app" appended.
        assertEquals("gh_1@app", ((WXMiniProgramObject) new SendMessageToWX.Req(sentToWeChat()).message.mediaObject).userName);

        // A thumbnail that fails to load shares nothing.
        share(web + "none.png\"}").getWechatTv().performClick();
        // Waits for Glide to log the failed image; after that, no start to WeChat is recorded.
        Shop.waitFor(() -> ShadowLog.getLogsForTag("Glide").stream().anyMatch(l -> l.msg.contains("none.png")));
        assertNull(shadowOf(app).peekNextStartedActivity());

        share("{\"type\":2,\"picUrl\":\"" + img + "red.png\",\"text\":\"Save\"}").getSavePicTv().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("SavePicDialog"));

        share("{\"type\":3,\"link\":\"https://l/\",\"text\":\"Copy\"}");
        // the sheet outlives its activity's recreation (a rotation) with its items
        controller.recreate();
        page = controller.get();
        ((ShareDialog) page.getSupportFragmentManager().findFragmentByTag("ShareDialog")).getCopyLinkTv().performClick();
        ClipboardManager clip = app.getSystemService(ClipboardManager.class);
        assertEquals("https://l/", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.shop_core_copy_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayPayAndReturn() throws Exception {
        Cb cb = call("pay", "[{\"sqType\":\"alipay\",\"orderStr\":\"app_id=1&biz_content=%7B%7D\"}]");
        // No Alipay app and a fresh clock: PayTask.payV2 answers 5000 at once (its guard against repeats within 3 s).
        Shop.waitFor(() -> cb.result != null);
        assertSent(cb, false, "");
        // The map payV2 returns for a paid order, handed to the adapter's handler as AlipayTask does.
        AlipayAdapter adapter = new AlipayAdapter(page);
        Cb paid = new Cb();
        adapter.setListener(new AliPayCallback(paid, adapter));
        // Message 0 with resultStatus 9000 is handled as a paid order and sends OK to the
        // callback.
        adapter.handler.obtainMessage(0, Map.of("resultStatus", "9000", "result", "{}", "memo", "")).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertSent(paid, true, "");
        // "pay" with sqType wechat is refused: execute returns false.
        assertFalse(plugin.execute("pay", "[{\"sqType\":\"wechat\",\"orderStr\":\"x\"}]", new Cb()));
        // Alipay returns to the app through its scheme.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("cdfo2pcnalipay://pay"));
        // The activity that receives the return through the Alipay scheme finishes at once.
        assertTrue(Robolectric.buildActivity(AlipayActivity.class, back).setup().get().isFinishing());
    }

    @Test
    public void wechatRequestPayment() throws Exception {
        installWeChat();
        Cb cb = call("requestPayment", PAY);
        PayReq req = new PayReq();
        req.fromBundle(sentToWeChat());
        assertEquals("wx1", req.prepayId);
        PayResp resp = new PayResp();
        // The reply carries the request's extData. The same response object is sent again below
        // with only its error code changed.
        resp.extData = req.extData;
        reply(WXPayEntryActivity.class, resp);
        assertSent(cb, true, "");

        Cb cancelled = call("requestPayment", PAY);
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        reply(WXPayEntryActivity.class, resp);
        // A user cancel reaches JS as an error with the cancel message text.
        assertSent(cancelled, false, "取消支付");
    }

    @Test
    public void hostHandsWechatPayResults() throws Exception {
        installWeChat();
        Cb cb = call("requestPayment", PAY);
        PayResp own = new PayResp();
        own.errCode = BaseResp.ErrCode.ERR_COMM;
        own.errStr = "e";
        own.extData = "DRADATOR";
        assertFalse(SQShopApi.handleWechatPay(new SendAuth.Resp()));
        assertFalse(SQShopApi.handleWechatPay(new PayResp()));
        // handleWechatPay refuses an auth response and a PayResp without extData. It accepts the
        // one whose extData matches, and passes its errStr "e" to the pending callback as an
        // error.
        assertTrue(SQShopApi.handleWechatPay(own));
        assertSent(cb, false, "e");
    }

    @Test
    public void miniProgramPay() throws Exception {
        String args = "[{\"userName\":\"gh_1\",\"path\":\"pages/pay\",\"type\":\"pay\"}]";
        // Without WeChat installed, the action only shows the "unsupported function" toast.
        call("openMiniProgram", args);
        assertEquals(app.getString(R.string.shop_core_unsupported_function), ShadowToast.getTextOfLatestToast());
        installWeChat();
        Cb cb = call("openMiniProgram", args);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // An extMsg with errCode 0 is reported to the callback as success.
        resp.extMsg = "{\"errCode\":0}";
        reply(WXEntryActivity.class, resp);
        assertSent(cb, true, "");
    }

    @Test
    public void wechatLogin() throws Exception {
        installWeChat();
        Cb cb = call("login", "[]");
        SendAuth.Req req = new SendAuth.Req(sentToWeChat());
        // The login asks for the snsapi_userinfo scope. The reply echoes the request's state, and
        // its code "abc" is what JS receives.
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "abc";
        resp.state = req.state;
        reply(WXEntryActivity.class, resp);
        assertSent(cb, true, "abc");
    }
}
