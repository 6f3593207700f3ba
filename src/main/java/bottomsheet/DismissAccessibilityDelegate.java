package bottomsheet;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final BottomSheetDialog dialog;

    public DismissAccessibilityDelegate(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        // Base info is filled first. Action 1048576 is added and dismissable set only while
        // dialog.cancelable is true; otherwise dismissable is cleared.
        this.mOriginalDelegate.onInitializeAccessibilityNodeInfo(view, info.mInfo);
        if (dialog.cancelable) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
            info.mInfo.setDismissable(true);
            return;
        }
        info.mInfo.setDismissable(false);
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // This is handled only if cancelable is still set when performed. Anything else goes to the
        // default handling.
        if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS) {
            BottomSheetDialog dialog = this.dialog;
            if (dialog.cancelable) {
                dialog.cancel();
                return true;
            }
        }
        return super.performAccessibilityAction(view, action, bundle);
    }

}
