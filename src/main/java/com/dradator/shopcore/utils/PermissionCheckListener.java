/*
 * Dexter multi-permission listener that turns a report into one of three outcomes on the shared
 * PermissionUtil: the success callback, a settings dialog for permanently denied permissions, or
 * the failure callback. Rationale requests are passed to PermissionUtil.showRationaleDialog along
 * with the token.
 */
package com.dradator.shopcore.utils;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查监听器
 */
public final class PermissionCheckListener implements MultiplePermissionsListener {
    public final PermissionUtil permissionUtil;

    public PermissionCheckListener(PermissionUtil permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        PermissionUtil.showRationaleDialog(permissionUtil, token, permissions);
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // Success needs every requested permission granted: with 3 requested and 2 granted,
        // control falls to the branches below.
        if (report.getGrantedPermissionResponses().size() == permissionUtil.permissions.length) {
            //全部同意才算成功
            permissionUtil.listener.onPermissionSuccess();
            PermissionUtil.dismissSnackbar(permissionUtil);
        } else if (!permissionUtil.dialogShown && report.isAnyPermissionPermanentlyDenied()) {
            //用户选择了拒绝且不再提示，则显示一个对话框，引导用户到设置中去打开权限
            ArrayList<String> deniedPermissionNames = new ArrayList<String>();
            for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
                deniedPermissionNames.add(response.getPermissionName());
            }
            PermissionUtil.showSettingsDialog(permissionUtil, deniedPermissionNames);
        } else {
            // Reached on a partial grant with no permanent denial, or once the settings dialog has
            // already been shown.
            permissionUtil.listener.onPermissionFail();
            PermissionUtil.dismissSnackbar(permissionUtil);
        }
    }
}
