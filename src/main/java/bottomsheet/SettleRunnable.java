/*
 * Holds a bottom sheet behavior and a view so that, when run, it calls behavior.x with that view
 * and a fixed state.
 */
package bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SettleRunnable implements Runnable {
    public final BottomSheetBehavior behavior;
    public final View view;
    public final int state;

    public SettleRunnable(BottomSheetBehavior behavior, View view) {
        this.behavior = behavior;
        this.view = view;
        // The state is always STATE_COLLAPSED; the constructor takes no state argument.
        this.state = BottomSheetBehavior.STATE_COLLAPSED;
    }

    @Override
    public final void run() {
        this.behavior.x(this.view, this.state);
    }

}
