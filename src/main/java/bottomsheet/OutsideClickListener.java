package bottomsheet;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.a_2;

public final class OutsideClickListener implements View.OnClickListener {
    public final a_2 dialog;

    public OutsideClickListener(a_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.d && this.dialog.isShowing()) {
            a_2 dialog = this.dialog;
            // Attribute 16843611 is read once per dialog and cached in e, with f marking it done.
            // It defaults to true when the theme lacks it.
            if (!dialog.f) {
                TypedArray a = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                dialog.e = a.getBoolean(0, true);
                a.recycle();
                dialog.f = true;
            }
            if (dialog.e) {
                this.dialog.cancel();
            }
        }
    }
}
