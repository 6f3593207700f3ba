package animation;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.RestrictTo;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

/**
 * A task to start or cancel a batch of view animations
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public final class ViewAnimationBatch {

    public final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<>();

    public boolean started;

    // An interpolator to be used by each animation. It will be set directly
    // on the each native animator.
    public Interpolator interpolator;

    // An animation listener to be used by each animation.
    public ViewPropertyAnimatorListener listener;

    // A batch duration to be used by each animation.
    public long duration = -1;

    // Manages the start and end of the batch. It proxies the callbacks
    // from the native ViewPropertyAnimatorListener into the Compat one.
    public final ViewPropertyAnimatorListenerAdapter proxyListener = new ViewPropertyAnimatorListenerAdapter() {

        // The number of animations that have ended.
        public int count;

        // Flag that avoids calling the callback more than once.
        public boolean isStarting;

        @Override
        public void onAnimationStart(View view) {
            if (isStarting)
                return;

            // There's no animation running, so we mark it as started
            isStarting = true;

            // Lets downstream know animations started
            if (listener != null)
                listener.onAnimationStart(null);
        }

        @Override
        public void onAnimationEnd(View view) {
            if (++count != animators.size())
                return;

            // All animations reported to proxyListener as finished,
            // the batch is now over
            if (listener != null)
                listener.onAnimationEnd(null);

            count = 0;
            isStarting = false;

            // The batch is officially over
            started = false;
        }
    };

    public void start() {
        if (started)
            return;

        for (ViewPropertyAnimatorCompat animator : animators) {

            // Set duration and interpolator for each animation
            if (duration >= 0) {
                animator.setDuration(duration);
            }

            if (interpolator != null) {
                View view = animator.mView.get();
                if (view != null) {
                    view.animate().setInterpolator(interpolator);
                }
            }

            // Set listener, proxyListener forwards the callbacks
            if (listener != null) {
                animator.setListener(proxyListener);
            }

            // Start all animations!
            View view = animator.mView.get();
            if (view != null) {
                view.animate().start();
            }
        }

        started = true;
    }

    public void cancel() {
        if (!started)
            return;

        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }

        started = false;
    }
}
