/*
 * Holds what every test class shares: one ShopServer per JVM, the application under test, and
 * waitFor, which pumps the main looper until a condition holds or 15 seconds pass.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradator.hello.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * The shop server stand-in, started once per JVM; every test's application (ShopTestApplication, set in
 * robolectric.properties) points the app at it through its debug config.
 */
public final class Shop {
    private static ShopServer server;

    private Shop() {
    }

    /**
     * Synchronized, so that concurrent first calls start a single server. Port 0 lets the system
     * choose a free port, which host() then reports.
     */
    public static synchronized ShopServer server() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        return server;
    }

    /** The application: the real MyApplication, started against the stand-in (ShopTestApplication). */
    public static MyApplication start() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background requests post their results to it). */
    public static void waitFor(BooleanSupplier condition) {
        // 15-second deadline. Each round runs the tasks already queued on the main looper, then
        // sleeps 20 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
