package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.dradator.shopcore.plugins.jsbridge.JsBridgePlugin;
import com.dradator.shopcore.ui.SinglePageActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import support.Shop;

@RunWith(RobolectricTestRunner.class)
public class ExploreTmpTest {
    @Test
    public void explore() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1"); System.setProperty("http.proxyPort", "9");
        System.setProperty("https.proxyHost", "127.0.0.1"); System.setProperty("https.proxyPort", "9");
        android.app.Application app = Shop.start();
        SinglePageActivity a = Robolectric.buildActivity(SinglePageActivity.class,
                new Intent(app, SinglePageActivity.class).putExtra("url", "https://" + Shop.server().host() + "/shop/604158472/index.html")).setup().get();
        JsBridgePlugin p = (JsBridgePlugin) a.cordovaFragment.webView.getPluginManager().getPlugin("JsBridgePlugin");
        System.out.println("PLUGIN " + p);
        final Map<String, String>[] res = new Map[1];
        Thread t = new Thread(() -> { try { res[0] = new PayTask(a).payV2("app_id=1&biz_content=x", true); } catch (Throwable e) { e.printStackTrace(); } });
        t.start();
        for (int i = 0; i < 300 && t.isAlive(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("RESULT " + res[0] + " alive=" + t.isAlive());
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) System.out.println("STARTED " + next);
        for (StackTraceElement e : t.getStackTrace()) System.out.println("  at " + e);
    }
}
