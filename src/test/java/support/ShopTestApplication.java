/*
 * Starts the real MyApplication with the shop server's host written into the DEBUGDATA debug
 * config before the app's own start reads it. It listens on the event bus until the start posts
 * event 5, and beforeTest holds every test until then. After each test, the event bus default
 * instance and the ActivityLifecycleHelper singleton are set to null by reflection, so the next
 * test gets new ones.
 */
package support;

import com.dradator.hello.MyApplication;
import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.utils.ActivityLifecycleHelper;
import com.dradator.shopcore.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.util.DeviceUtils;

/**
 * The real MyApplication, started the way a developer points it at another server: the debug config
 * DEBUGDATA ("buyer_sp") names the shop server stand-in before the app's own start reads it. After each
 * test the process-wide event bus and activity tracker start afresh, as in a new process, so screens
 * left over from one test do not receive the next test's events.
 */
public class ShopTestApplication extends MyApplication implements TestLifecycleApplication {
    /**
     * Volatile because the event may be delivered on another thread while waitFor reads the flag
     * on the test thread.
     */
    private volatile boolean languageApplied;

    @Override
    public void onCreate() {
        DeviceUtils.appContext = this;
        String host = Shop.server().host();
        // The config and the bus registration both come before super.onCreate, so the start reads
        // this server and its event 5 cannot be missed.
        PreferenceUtil.putString("DEBUGDATA", "{\"domain\":\"" + host + "\",\"h5Domain\":\"" + host
                + "\",\"mchId\":604158472}");
        EventBus.getDefault().register(this);
        super.onCreate();
    }

    /** Tests begin once the start has applied the shop's language (event 5), as a person opens screens after it. */
    @Override
    public void beforeTest(Method method) {
        Shop.waitFor(() -> languageApplied);
        // After the wait, the application stops listening, so later events in the test do not
        // reach it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // |= keeps the flag true once event 5 has been seen.
        languageApplied |= event.getCode() == 5;
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Clearing these static instances makes the next getDefault() and build() create fresh
        // ones, with no subscribers or app status left over from this test.
        reset(EventBus.class, "defaultInstance");
        reset(ActivityLifecycleHelper.class, "singleton");
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // null is passed as the target because both fields are static.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
