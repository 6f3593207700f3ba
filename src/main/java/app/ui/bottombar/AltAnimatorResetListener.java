/*
 * Sets the bar's Q field to null once the watched animation ends; Animator also calls
 * onAnimationEnd after a cancel, so cancelled runs clear it too.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class AltAnimatorResetListener extends AnimatorListenerAdapter {
    public final BottomAppBar bottomAppBar;

    public final void onAnimationEnd(Animator animation) {
        bottomAppBar.Q = null;
    }

    public AltAnimatorResetListener(BottomAppBar bottomAppBar) {
        super();
        this.bottomAppBar = bottomAppBar;
    }
}
