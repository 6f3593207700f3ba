/*
 * Resolves a device identifier and keeps it in a static field. The lookup tries, in order, the
 * preference store, a .system_id file on external storage, the default DeviceIdStore and then a
 * fresh id from the generator. A found or generated id is written to preferences, and with write
 * permission a generated or preference-held id is also written to both stores.
 */
package com.dradator.shopcore.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;

public final class DeviceKit {

    public static String deviceId;

    /**
     * Synchronized pass-through to resolveDeviceId.
     */
    public static synchronized String getDeviceId(Context context) {
        return resolveDeviceId(context);
    }

    public static synchronized String resolveDeviceId(Context context) {
        // Caches the first non-empty result. Because both entry points are synchronized on the
        // class, concurrent first calls resolve one id.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = readOrGenerateId(context, new UuidGenerator(context));
        // An empty result gives a constant fallback id, which is not cached, so the next call
        // tries the lookup again.
        if (TextUtils.isEmpty(deviceId)) {
            return "00000000000000000000";
        }
        return deviceId;
    }

    public static String readOrGenerateId(Context context, UuidGenerator generator) {
        String deviceId = "";
        // An id already in preferences is copied back to the external stores so that they match
        // it.
        String tempDeviceId = PreferenceUtil.getString("DEVICE_ID_KEY", "");
        if(!TextUtils.isEmpty(tempDeviceId)) {
            saveDeviceId(context,tempDeviceId);
            return tempDeviceId;
        }
        // The stores are read only when read permission is not denied; otherwise the lookup goes
        // straight to the generator.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED)) {
            File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
            File systemIdFile = new File(sdDir, ".system_id");
            DeviceIdStore deviceIdStore = new DeviceIdStore(systemIdFile);
            deviceId = deviceIdStore.getDeviceId();
            if(TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceIdStore.getDefaultInstance().getDeviceId();
            }
        }
        // An id found in a store is copied into preferences but not written back to the stores.
        if(!TextUtils.isEmpty(deviceId)) {
            PreferenceUtil.putString("DEVICE_ID_KEY", deviceId);
            return deviceId;
        }
        String id = generator.call();
        // An empty generated id is returned as it is, and resolveDeviceId then substitutes its
        // fallback.
        if (TextUtils.isEmpty(id))
            return id;
        if (!TextUtils.isEmpty(id)) {
            PreferenceUtil.putString("DEVICE_ID_KEY", id);
            saveDeviceId(context,id);
        }

        return id;
    }

    /**
     * Returns silently without write permission. Otherwise it writes the id to the .system_id file
     * and to the default store.
     */
    public static void saveDeviceId(Context context, String deviceId) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            return;
        }
        File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        File systemIdFile = new File(sdDir, ".system_id");
        DeviceIdStore deviceIdStore = new DeviceIdStore(systemIdFile);
        deviceIdStore.saveDeviceId(deviceId);
        DeviceIdStore.getDefaultInstance().saveDeviceId(deviceId);
    }

    public interface IGenerator {
        String call();
    }
}
