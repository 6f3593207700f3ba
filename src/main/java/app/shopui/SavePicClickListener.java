/*
 * Click listener whose onClick does nothing when a view is clicked.
 */
package app.shopui;

import android.view.View;

public final class SavePicClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
    }
}
