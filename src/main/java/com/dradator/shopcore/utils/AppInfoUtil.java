/*
 * Reads app and device facts through the global context in DeviceUtils. These are a channel name
 * taken from a marker entry inside the installed APK, the active network kind, the version name
 * and the real screen height. The channel name is cached in a static field after the first lookup,
 * even when it resolves to an empty string.
 */
package com.dradator.shopcore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.util.DeviceUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @Description: 应用信息相关工具类
 */
public final class AppInfoUtil {
    /**
     * Null until getChannelName first runs. Once set, later calls return it without reopening the
     * APK.
     */
    public static String channelName;
    
    public static String getChannelName() {
        if (channelName == null) {
            String sourceDir = DeviceUtils.appContext.getApplicationInfo().sourceDir;

            ZipFile apk = null;
            String entryName = "";
            try {
                apk = new ZipFile(sourceDir);
                Enumeration entries = apk.entries();
                ZipEntry entry;
                while (entries.hasMoreElements()) {
                    entry = (ZipEntry) entries.nextElement();
                    String name = entry.getName();
                    // Takes the first entry whose path starts with this prefix. The channel is the
                    // text between the first and second dots of the entry name; for example,
                    // "META-INF/ymtb.xyz" and "META-INF/ymtb.xyz.txt" both give "xyz".
                    if (name.startsWith("META-INF/ymtb")) {
                        entryName = name;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (apk != null) {
                    try {
                        apk.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A name without a dot, or no matching entry, splits into fewer than two parts, so
            // entryName is cleared and the channel becomes "".
            String[] split = entryName.split("\\.");
            if (split == null || split.length < 2) {
                entryName = "";
            }

            if (!TextUtils.isEmpty(entryName)) {
                String[] channel = entryName.split("\\.");
                if (channel != null && channel.length > 1) {
                    channelName = channel[1];
                }else {
                    channelName = "";
                }
            }else {
                channelName = "";
            }
        }
        return channelName;
    }

    
    /**
     * Returns "none", "wifi", "mobile" or "unknown" from the active network's capabilities. A
     * network without the internet capability counts as "none". Wi-Fi is tested first, so a
     * network with both transports reports "wifi".
     */
    public static String getNetworkType() {
        boolean hasNetwork = false;
        ConnectivityManager connManager = (ConnectivityManager) DeviceUtils.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(connManager.getActiveNetwork());
        if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            hasNetwork = true;
        }

        if (!hasNetwork)
            return "none";

        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }else {
            return "unknown";
        }
    }
    
    
    /**
     * Returns "" when the package lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        return versionName;
    }

    /**
     * Returns 800 when the app context is not yet set. Otherwise it returns the full physical
     * height in pixels from getRealMetrics.
     */
    public static int getScreenHeight()
    {
        int defaultHeight = 800;
        Context context = DeviceUtils.appContext;
        if (context == null) {
            return defaultHeight;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
