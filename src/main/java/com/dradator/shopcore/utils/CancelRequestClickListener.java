/*
 * Dialog button handler for a Dexter rationale prompt that closes the dialog and then cancels the
 * pending permission request through the token it was given.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;

import com.karumi.dexter.PermissionToken;

/**
 * 取消请求点击监听器
 */
public final class CancelRequestClickListener implements DialogInterface.OnClickListener {
    public final PermissionToken token;

    public CancelRequestClickListener(PermissionToken token) {
        this.token = token;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        token.cancelPermissionRequest();
    }
}
