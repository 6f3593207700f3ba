/*
 * Does all its work in the constructor, so creating one applies the setting to the window at once.
 */
package helper;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a full-screen page's window draw into the display cutout (notch) beside the status bar.
 */
public final class WindowHelper {

    public WindowHelper(Window window) {
        // Earlier releases lack layoutInDisplayCutoutMode, so their windows keep the default
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Changing the fetched attributes has no effect until they are set back on the window.
            window.setAttributes(lp);
        }
    }
}
