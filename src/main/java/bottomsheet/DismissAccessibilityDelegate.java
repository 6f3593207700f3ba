package bottomsheet;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.a_2;

public final class DismissAccessibilityDelegate extends androidx.core.view.a_2 {
    public final a_2 dialog;

    public DismissAccessibilityDelegate(a_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void c(View view, androidx.core.view.accessibility.a_2 info) {
        // Base info is filled first. Action 1048576 is added and dismissable set only while
        // dialog.d is true; otherwise dismissable is cleared.
        this.a.onInitializeAccessibilityNodeInfo(view, info.a);
        if (dialog.d) {
            info.a(AccessibilityNodeInfoCompat.ACTION_DISMISS);
            info.a.setDismissable(true);
            return;
        }
        info.a.setDismissable(false);
    }

    @Override
    public final boolean d(View view, int i, Bundle bundle) {
        // This is handled only if d is still set when performed. Anything else goes to the default
        // handling.
        if (i == AccessibilityNodeInfoCompat.ACTION_DISMISS) {
            a_2 dialog = this.dialog;
            if (dialog.d) {
                dialog.cancel();
                return true;
            }
        }
        return super.d(view, i, bundle);
    }

}
