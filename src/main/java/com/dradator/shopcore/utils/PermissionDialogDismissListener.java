/*
 * Dismiss listener that clears the permission snackbar through PermissionUtil.dismissSnackbar
 * whenever the dialog closes, whether by a button, by cancel or from code.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;

/**
 * 对话框关闭监听器
 */
public final class PermissionDialogDismissListener implements DialogInterface.OnDismissListener {
    public final PermissionUtil permissionUtil;

    public PermissionDialogDismissListener(PermissionUtil permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PermissionUtil.dismissSnackbar(permissionUtil);
    }
}
