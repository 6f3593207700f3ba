/*
 * Dialog button handler for a Dexter rationale prompt that closes the dialog and then tells the
 * token to continue, so the pending permission request goes on.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;

import com.karumi.dexter.PermissionToken;

/**
 * 请求继续点击监听器
 */
public final class ContinueRequestClickListener implements DialogInterface.OnClickListener {
    public final PermissionToken token;

    public ContinueRequestClickListener(PermissionToken token) {
        this.token = token;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        token.continuePermissionRequest();
    }
}
