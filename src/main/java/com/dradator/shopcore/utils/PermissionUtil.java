/*
 * Runs a runtime permission request for an activity as soon as the object is built. The
 * constructor finds which requested permissions are still missing and reports success at once if
 * none are. Otherwise it hands the request to Dexter, with PermissionCallback for one permission
 * or PermissionCheckListener for several, and on Huawei devices it also pins a hint snackbar to
 * the top of the screen. getPermissionLabel supplies the text for the hint, the rationale dialog
 * and the settings dialog. The public fields carry state from the constructor to the callbacks,
 * notably dialogShown, which records that a rationale dialog was shown.
 */
package com.dradator.shopcore.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import app.util.DeviceUtils;
import com.fenratia.cdfbeauty.R;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PermissionUtil {

    public Activity activity;
    public PerListener listener;
    public String[] permissions;
    /**
     * Set by showRationaleDialog. PermissionCallback reads it to decide whether a permanent denial
     * opens the settings dialog.
     */
    public boolean dialogShown;
    /**
     * Set only when the Huawei hint is created. While it is null, dismissSnackbar does nothing.
     */
    public SnackbarHolder snackbar;

    public PermissionUtil(Activity activity, PerListener listener, String... permissions) {
        this.activity = activity;
        this.listener = listener;
        this.permissions = permissions;
        this.dialogShown = false;
        // With a null activity or a null permission array, nothing is requested and the listener
        // is never called.
        if (activity == null || permissions == null) {
            return;
        }
        ArrayList<String> permissionList = new ArrayList<>();
        for (String s : this.permissions) {
            int perCheck = ContextCompat.checkSelfPermission(this.activity, s);
            if (perCheck != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(s);
            }
        }
        // When every permission is already granted, success is reported without involving Dexter
        // and no hint is shown.
        if (permissionList.isEmpty()) {
            listener.onPermissionSuccess();
            return;
        }
        String[] hintArgs = null;
        StringBuilder sb = new StringBuilder();
        boolean fail = false;
        for (String permission : permissionList) {
            // Labels are joined with "、", and repeats are skipped. For example, read and write
            // storage share one label. If any permission has no label, the hint is dropped
            // entirely and hintArgs stays null.
            String labelForShow = getPermissionLabel(permission, true);
            if (TextUtils.isEmpty(labelForShow)) {
                fail = true;
                break;
            }
            if (!sb.toString().contains(labelForShow)) {
                sb.append(labelForShow).append("、");
            }
        }

        if (!fail) {
            // Removes the trailing separator; the list is non-empty here, so sb holds at least one
            // label. The second hint argument describes only the first missing permission.
            sb.deleteCharAt(sb.length() - 1);
            hintArgs = new String[]{sb.toString(), getPermissionLabel(permissionList.get(0), false)};
        }

        // Branches on the full requested array rather than on the missing subset, so granted
        // permissions are passed to Dexter too. A one-element array uses the single-permission
        // API.
        if (this.permissions.length == 1) {
            Dexter.withContext(this.activity)
                    .withPermission(this.permissions[0])
                    .withListener(new PermissionCallback(this))
                    .check();
        } else {
            Dexter.withContext(this.activity)
                    .withPermissions(this.permissions)
                    .withListener(new PermissionCheckListener(this))
                    .check();
        }

        // The hint appears only when the manufacturer string contains HUAWEI in upper or lower
        // case, and only when every missing permission had a short label.
        if (hintArgs != null && (Build.MANUFACTURER.contains("HUAWEI") || Build.MANUFACTURER.contains("huawei"))) {
            View view = this.activity.getWindow().getDecorView();
            // The hint string is formatted with the joined short labels and the description of the
            // first missing permission.
            String showText = this.activity.getString(R.string.shop_core_permission_hint, hintArgs[0], hintArgs[1]);
            // Each following step fetches the bar again through SnackbarHolder.getSnackbar() and
            // skips that step when it returns null.
            snackbar = new SnackbarHolder(new WeakReference<>(Snackbar.make(view, showText, Snackbar.LENGTH_INDEFINITE)));
            Snackbar sbar = SnackbarHolder.getSnackbar();
            if (sbar != null) {
                sbar.getView().setBackgroundColor(0xFF323232);
            }
            if ((sbar = SnackbarHolder.getSnackbar()) != null) {
                // Replaces the layout params with FrameLayout params of the same width and height,
                // so that Gravity.TOP places the bar at the top of the decor view.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sbar.getView().getLayoutParams().width, sbar.getView().getLayoutParams().height);
                lp.gravity = Gravity.TOP;
                sbar.getView().setLayoutParams(lp);
            }
            sbar = SnackbarHolder.getSnackbar();
            if (sbar != null) {
                sbar.show();
            }
        }
    }

    /**
     * With shortName true, returns a short name for the permission. With shortName false, returns a
     * description, unless permissionDescRes() is non-zero, in which case that resource is
     * used for every permission. Returns null for permissions not listed here.
     */
    public final String getPermissionLabel(String name, boolean shortName) {
        String labelForShow;
        if (shortName || listener.permissionDescRes() == 0) {
            // Both location permissions share the location labels. READ_MEDIA_IMAGES and
            // READ_MEDIA_VIDEO share the photos labels. Camera, media and write-storage
            // descriptions all use the photo description string.
            switch (name) {
                case Manifest.permission.CAMERA:
                    if (shortName) {
                        labelForShow = activity.getString(R.string.shop_core_camera);
                    } else {
                        labelForShow = activity.getString(R.string.shop_core_permission_photo_desc);
                    }
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    if (shortName) {
                        labelForShow = activity.getString(R.string.shop_core_storage);
                    } else {
                        labelForShow = activity.getString(R.string.shop_core_share_save);
                    }
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    if (shortName) {
                        labelForShow = activity.getString(R.string.shop_core_location);
                    } else {
                        labelForShow = activity.getString(R.string.shop_core_permission_loc_desc);
                    }
                    break;
                case Manifest.permission.READ_MEDIA_IMAGES:
                case Manifest.permission.READ_MEDIA_VIDEO:
                    if (shortName) {
                        labelForShow = activity.getString(R.string.shop_core_photos);
                    } else {
                        labelForShow = activity.getString(R.string.shop_core_permission_photo_desc);
                    }
                    break;
                // Shares the storage short label with READ_EXTERNAL_STORAGE, so a joined hint or
                // title lists storage once for both. Its description is the photo text, not the
                // share-save text.
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    if (shortName) {
                        labelForShow = activity.getString(R.string.shop_core_storage);
                    } else {
                        labelForShow = activity.getString(R.string.shop_core_permission_photo_desc);
                    }
                    break;
                default:
                    labelForShow = null;
                    break;
            }
        }else {
            labelForShow = activity.getString(listener.permissionDescRes());
        }
        return labelForShow;
    }

    /**
     * permissionDescRes returns a string resource id, or 0 to keep the built-in descriptions. A
     * non-zero value replaces every long label and becomes the rationale dialog's message.
     */
    public interface PerListener {
        void onPermissionSuccess();
        void onPermissionFail();
        int permissionDescRes();
    }

    /**
     * Titles the dialog with the labels of the denied permissions and skips unlabeled ones.
     */
    public static void showSettingsDialog(PermissionUtil permissionUtil, ArrayList<String> deniedPermissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(permissionUtil.activity);
        StringBuilder stringBuilder = new StringBuilder();
        int size = deniedPermissions.size();
        for (int i = 0; i < size; ++i) {
            String labelForShow = permissionUtil.getPermissionLabel(deniedPermissions.get(i), true);
            if (TextUtils.isEmpty(labelForShow)) {
                continue;
            }
            if (!stringBuilder.toString().contains(labelForShow)) {
                stringBuilder.append(labelForShow).append("、");
            }
        }
        // With no labelled permissions, the title is formatted with an empty string.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        builder.setTitle(permissionUtil.activity.getString(R.string.shop_core_open_setting, new Object[]{stringBuilder.toString()}));
        // The confirm button gets OpenSettingsClickListener and cancel gets DismissClickListener.
        // PermissionDialogDismissListener runs whenever the dialog is dismissed, whichever way it
        // closes.
        builder.setPositiveButton(R.string.shop_core_confirm, new OpenSettingsClickListener(permissionUtil));
        builder.setNegativeButton(R.string.shop_core_cancel, new DismissClickListener());
        builder.setOnDismissListener(new PermissionDialogDismissListener(permissionUtil));
        builder.create().show();
    }

    /**
     * Shows at most one rationale dialog per PermissionUtil, because dialogShown is set before
     * anything else and is not cleared here. The confirm and cancel listeners both receive the
     * Dexter token. The dialog is cancelable, so it can close without either button.
     */
    public static void showRationaleDialog(PermissionUtil permissionUtil, PermissionToken permissionToken, List<PermissionRequest> permissions) {
        if (!permissionUtil.dialogShown) {
            permissionUtil.dialogShown = true;
            StringBuilder stringBuilder = new StringBuilder();
            for (PermissionRequest request : permissions) {
                String labelForShow = permissionUtil.getPermissionLabel(request.getName(), true);
                if (TextUtils.isEmpty(labelForShow)) {
                    continue;
                }
                if (!stringBuilder.toString().contains(labelForShow)) {
                    stringBuilder.append(labelForShow).append("、");
                }
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(permissionUtil.activity);
            // A non-zero permissionDescRes becomes the message; otherwise the dialog has only a
            // title.
            if (permissionUtil.listener.permissionDescRes() != 0){
                builder.setMessage(permissionUtil.listener.permissionDescRes());
            }
            builder.setTitle(permissionUtil.activity.getString(R.string.shop_core_need_this_permission, new Object[]{stringBuilder.toString()}));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.shop_core_confirm, new ContinueRequestClickListener(permissionToken));
            builder.setNegativeButton(R.string.shop_core_cancel, new CancelRequestClickListener(permissionToken));
            builder.create().show();
        }
    }

    /**
     * Does nothing unless this instance created a hint. The bar itself is fetched through
     * SnackbarHolder.getSnackbar().
     */
    public static void dismissSnackbar(PermissionUtil permissionUtil) {
        if (permissionUtil.snackbar != null) {
            Snackbar sbar = SnackbarHolder.getSnackbar();
            if (sbar != null) {
                sbar.dismiss();
            }
        }
    }

    /**
     * On Android 13 and later, for apps targeting 13 or later, each READ_EXTERNAL_STORAGE entry is
     * replaced in place with READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, keeping the order. For
     * example, [CAMERA, READ_EXTERNAL_STORAGE] becomes [CAMERA, READ_MEDIA_IMAGES,
     * READ_MEDIA_VIDEO]. Otherwise the input array is returned unchanged.
     */
    public static String[] adjustPermissionsForSdk(String[] permissions) {
        String[] permission = permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (DeviceUtils.appContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
                return permissions;
            }
            ArrayList<String> list = new ArrayList<>();
            for (String permissionName : permissions) {
                if (TextUtils.equals(Manifest.permission.READ_EXTERNAL_STORAGE, permissionName)) {
                    list.add(Manifest.permission.READ_MEDIA_IMAGES);
                    list.add(Manifest.permission.READ_MEDIA_VIDEO);
                } else {
                    list.add(permissionName);
                }
            }
            permission = list.toArray(new String[list.size()]);
        }
        return permission;
    }

}
