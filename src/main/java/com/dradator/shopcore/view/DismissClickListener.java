/*
 * Closes the preview dialog it was built with whenever the bound view is clicked, through the
 * dialog's own dismiss.
 */
package com.dradator.shopcore.view;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final VideoAndPicsDialog dialog;

    public DismissClickListener(VideoAndPicsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
