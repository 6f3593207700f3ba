package bottomsheet;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class OutsideClickListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public OutsideClickListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.cancelable && this.dialog.isShowing()) {
            BottomSheetDialog dialog = this.dialog;
            // Attribute 16843611 is read once per dialog and cached in canceledOnTouchOutside, with
            // canceledOnTouchOutsideSet marking it done. It defaults to true when the theme lacks it.
            if (!dialog.canceledOnTouchOutsideSet) {
                TypedArray a = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                dialog.canceledOnTouchOutside = a.getBoolean(0, true);
                a.recycle();
                dialog.canceledOnTouchOutsideSet = true;
            }
            if (dialog.canceledOnTouchOutside) {
                this.dialog.cancel();
            }
        }
    }
}
