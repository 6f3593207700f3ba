/*
 * Stores a device id string under the key DEVICE_ID_KEY in a properties file, by default
 * "<package>/config/default.properties" on external storage. On API levels above Q (29) the
 * constructor, getDeviceId and saveDeviceId do no file work, and getDeviceId returns "". Writes
 * reload the whole file first so that other keys survive, then rewrite it.
 */
package com.dradator.shopcore.utils;

import android.os.Build;
import android.os.Environment;

import app.util.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 设备ID仓库
 */
public final class DeviceIdStore {

    public File file;

    /**
     * Below API 30 the file is created empty if missing, so the first read loads no keys instead
     * of failing; any failure is only printed.
     */
    public DeviceIdStore(File file) {
        this.file = file;
        //Android 11 及以上不创建文件
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DeviceUtils.appContext must be set before this is called. When external storage is not
     * mounted, dir stays null and the File is built from the bare name.
     */
    public static DeviceIdStore getDefaultInstance() {
        File dir = null;
        String storageState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            dir = new File(Environment.getExternalStorageDirectory(), DeviceUtils.appContext.getPackageName() + "/config");

            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        File file = new File(dir, "default.properties");
        return new DeviceIdStore(file);
    }


    public String getDeviceId() {
        //Android 11 及以上不读取文件
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return "";
        FileInputStream is = null;

        try {
            is = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(is);
            // getProperty returns null when the key is absent, so callers may get null, "" on
            // error or on API 30 and up, or the stored id.
            return properties.getProperty("DEVICE_ID_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    public void saveDeviceId(String deviceId) {
        //Android 11 及以上不写入文件
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return;
        FileInputStream is = null;
        OutputStream os = null;

        try {
            is = new FileInputStream(file);
            Properties properties = new Properties();
            // Existing entries are loaded before the FileOutputStream is opened, because opening
            // it truncates the file; in the other order every other key would be lost.
            properties.load(is);
            properties.setProperty("DEVICE_ID_KEY", deviceId);
            os = new FileOutputStream(file);
            // store writes this comment line ahead of the entries.
            properties.store(os, "System file, do not modify!!!");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
