/*
 * Looks up Flyme's status bar members once, in a static initializer, so callers only test for null
 * instead of reflecting each time.
 */
package app.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Flyme (Meizu) status bar members, looked up once by reflection; null where the system lacks them.
 */
public final class MeizuStatusBarHelper {
    /** Flyme's Activity.setStatusBarDarkIcon(boolean). */
    public static Method darkModeMethod;
    /** Flyme's WindowManager.LayoutParams.statusBarColor. */
    public static Field statusBarColorField;
    /**
     * The standard light status bar flag, which asks for dark status bar icons.
     */
    public static int systemUiFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

    static {
        // Separate try blocks mean a missing method still lets the field be looked up. getMethod
        // and getField find public members only.
        try {
            darkModeMethod = Activity.class.getMethod("setStatusBarDarkIcon", boolean.class);
        } catch (NoSuchMethodException ignored) {
        }
        try {
            statusBarColorField = WindowManager.LayoutParams.class.getField("statusBarColor");
        } catch (NoSuchFieldException ignored) {
        }
    }
}
