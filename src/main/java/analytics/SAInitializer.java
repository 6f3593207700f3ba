/*
 * Starts the analytics SDK at most once per process. The start can come from two places: the eager
 * singleton's constructor, when consent was recorded in an earlier run, or initialize(context),
 * after the user agrees. Both paths share the initialized flag under the instance lock.
 */
package analytics;

import android.content.Context;

import com.dradator.shopcore.manager.PrivacyManager;
import com.dradator.shopcore.model.AppConfig;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.util.DeviceUtils;

/**
 * Starts the Sensors Analytics SDK once, when the shop enables SA (AppConfig.ENABLE_SA) and the
 * user has agreed to the privacy policy. No server URL is configured, so events are kept, not sent.
 */
public final class SAInitializer {
    private static final SAInitializer instance = new SAInitializer();

    public boolean initialized;

    private SAInitializer() {
        // Consent given in an earlier run starts SA as soon as the singleton is created.
        if (PrivacyManager.getInstance().isAgreePrivacy()) {
            // This runs during class initialization, so DeviceUtils.appContext must be set before
            // getInstance or initialize is first called.
            start(DeviceUtils.appContext);
        }
    }

    public static SAInitializer getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        instance.start(context);
    }

    /**
     * Synchronized so that two callers cannot both see initialized as false. Passing the
     * application context keeps the SDK from holding an activity.
     */
    private synchronized void start(Context context) {
        if (initialized || AppConfig.ENABLE_SA != 1) {
            return;
        }
        SensorsDataAPI.startWithConfigOptions(context.getApplicationContext(), new SAConfigOptions(""));
        initialized = true;
    }
}
