/*
 * When the watched animation ends, shifts the action menu sideways so it sits against the
 * outermost start-aligned toolbar child, or resets its translation to zero. A cancel is recorded
 * first so the realignment is skipped, because Android still calls onAnimationEnd after
 * onAnimationCancel.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.b1_2;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.WeakHashMap;

public final class BottomBarTranslationListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;
    public final ActionMenuView menuView;
    public final int gravity;
    public final boolean animate;
    /**
     * Never reset, so an instance that has seen one cancel skips every later end.
     */
    public boolean cancelled;

    public final void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    public final void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            final ViewGroup bar = bottomAppBar;
            ActionMenuView menu = menuView;
            final int gravityValue = gravity;
            final boolean animateValue = animate;
            WeakHashMap<View, b1_2> animatorMap = ViewCompat.a;
            boolean isRtl = ViewCompat.c_2.d(bar) == 1;
            // end starts at the bar's start edge: its measured width when isRtl, otherwise 0.
            int end = isRtl ? bar.getMeasuredWidth() : 0;
            for (int index = 0; index < bar.getChildCount(); index++) {
                View view = bar.getChildAt(index);

                boolean isAlignedToStart = (view.getLayoutParams() instanceof Toolbar.e_2) && (((Toolbar.e_2) view.getLayoutParams()).a & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.START;
                if (!isAlignedToStart) {
                    continue;
                }
                // Keeps the furthest-out edge of the start-aligned children; children with other
                // layout params are skipped.
                end = isRtl ? Math.min(end, view.getLeft()) : Math.max(end, view.getRight());
            }
            int trailingActionsEnd = isRtl ? menu.getRight() : menu.getLeft();
            // E.g. left to right, with a start child ending at 120 and the menu's left edge at
            // 300, offset is -180, which pulls the menu left to 120.
            int offset = end - trailingActionsEnd;
            // A gravity other than 1, or animate false, puts the menu back at zero translation.
            menu.setTranslationX((gravityValue == 1) && animateValue ? (float) offset : 0.0F);
        }
    }

    public BottomBarTranslationListener(BottomAppBar bottomAppBar, ActionMenuView menuView, int gravity, boolean animate) {
        super();
        this.bottomAppBar = bottomAppBar;
        this.menuView = menuView;
        this.gravity = gravity;
        this.animate = animate;
    }
}
