package colorstate;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

/** Helpers for generating color state lists for checkable components. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ColorStates {
    public static final int[] statePressed = new int[] {android.R.attr.state_pressed};

    public static final int[] stateSelectedPressed =
            new int[] {android.R.attr.state_selected, android.R.attr.state_pressed};

    public static final int[] stateSelected = new int[] {android.R.attr.state_selected};

    /**
     * Creates a color state list for a checkable component: the selected state uses the
     * selected-and-pressed color of the given list, every other state uses its pressed color,
     * both with doubled alpha.
     */
    @NonNull
    public static ColorStateList createCheckableColorStateList(@Nullable ColorStateList colorState) {
        int[][] states = new int[2][];
        int[] colors = new int[2];
        states[0] = stateSelected;
        colors[0] = colorForStateAlpha(colorState, stateSelectedPressed);
        states[1] = StateSet.NOTHING;
        colors[1] = colorForStateAlpha(colorState, statePressed);
        return new ColorStateList(states, colors);
    }

    /** Returns the color for the given state with its alpha doubled, capped at 255. */
    @ColorInt
    public static int colorForStateAlpha(@Nullable ColorStateList colorState, int[] state) {
        int color = 0;
        if (colorState != null) {
            color = colorState.getColorForState(state, colorState.getDefaultColor());
        }
        int alpha = Math.min(2 * Color.alpha(color), 255);
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
