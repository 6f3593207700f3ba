/*
 * Dexter listener for a single-permission request that sends each result back to the owning
 * PermissionUtil. A grant reports success and hides the hint snackbar. A denial either opens the
 * settings dialog or reports failure. A rationale request opens the rationale dialog.
 */
package com.dradator.shopcore.utils;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;

public final class PermissionCallback implements PermissionListener {
    public final PermissionUtil permissionUtil;

    public PermissionCallback(PermissionUtil permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    public final void onPermissionGranted(PermissionGrantedResponse response) {
        this.permissionUtil.listener.onPermissionSuccess();
        PermissionUtil.dismissSnackbar(this.permissionUtil);
    }

    public final void onPermissionDenied(PermissionDeniedResponse response) {
        // The settings dialog opens only for a permanent denial, and only when no rationale dialog
        // was shown earlier. In that branch the listener is not called here and the snackbar is
        // not dismissed here; otherwise failure is reported at once.
        if(!this.permissionUtil.dialogShown && response.isPermanentlyDenied()) {
            ArrayList deniedList = new ArrayList();
            deniedList.add(response.getPermissionName());
            PermissionUtil.showSettingsDialog(this.permissionUtil,deniedList);
        } else {
            this.permissionUtil.listener.onPermissionFail();
            PermissionUtil.dismissSnackbar(this.permissionUtil);
        }

    }

    public final void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
        // showRationaleDialog takes a list, so the single request is wrapped in one.
        ArrayList requestList = new ArrayList();
        requestList.add(request);
        PermissionUtil.showRationaleDialog(this.permissionUtil, token, requestList);
    }
}
