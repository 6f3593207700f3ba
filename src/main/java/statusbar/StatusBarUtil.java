/*
 * Makes the status bar transparent and lays the page out beneath it.
 */
package statusbar;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for pages that draw their own top bar.
 */
public final class StatusBarUtil {

    /** Lets the page draw behind a transparent status bar, keeping the other system UI flags. */
    public static void setTransparent(Window window) {
        // A translucent status bar would lay a system scrim over the bar and override the
        // transparent colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The window's status bar colour only takes effect while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // ORing into the current flags keeps any flags already set; LAYOUT_FULLSCREEN puts content
        // under the status bar, and LAYOUT_STABLE keeps the insets steady as the bars show or
        // hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
