/*
 * Dialog button handler that closes the dialog and opens this app's details page in system
 * settings, using the activity held by the given PermissionUtil.
 */
package com.dradator.shopcore.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 系统设置点击监听器
 */
public final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final PermissionUtil permissionUtil;

    public OpenSettingsClickListener(PermissionUtil permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 打开本应用在系统设置中的详情页
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds a "package:<name>" URI, which tells the details-settings action which app to
        // show.
        intent.setData(Uri.fromParts("package", permissionUtil.activity.getPackageName(), null));
        intent.addCategory("android.intent.category.DEFAULT");
        // setFlags replaces any flags set earlier instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionUtil.activity.startActivity(intent);
    }
}
