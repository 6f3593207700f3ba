/*
 * Static helpers: numeric dotted-version comparison, a hash of the app's first signing
 * certificate, an http/https prefix check, and parsing of CSS-style "rgba(r,g,b,a)" strings into
 * Android color ints with a fallback color. The methods are independent and share no state.
 */
package com.dradator.shopcore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.util.CacheFileNameGenerator;

/**
 * 应用工具类
 */
public final class AppUtil {

    /**
     * @return 版本不同时，返回 值为1或-1 的整型值; 版本相同时，返回 值为0 的整型值
     */
    public static int compareVersion(String currentVersion, String toCompareVersion) {
        // split takes a regex, so the dot is escaped; a null argument throws, and any non-numeric
        // segment makes Integer.valueOf throw NumberFormatException.
        String[] cvs = currentVersion.split("\\.");
        String[] tvs = toCompareVersion.split("\\.");

        // Missing trailing segments count as 0, so "1.2" and "1.2.0" compare equal; segments
        // compare as numbers, so "1.10" against "1.9" returns 1 at the second segment.
        for (int i = 0, maxLen = Math.max(cvs.length, tvs.length); i < maxLen; i++) {
            int currentV = i < cvs.length ? Integer.valueOf(cvs[i]) : 0;
            int toCompareV = i < tvs.length ? Integer.valueOf(tvs[i]) : 0;

            if (currentV > toCompareV) {
                return 1;
            } else if (currentV < toCompareV) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * 获取签名标识
     */
    public static String getAppSignature(Context context) {
        // "-1" is the result whenever no signature is found: a null context, a package that is not
        // found, or no signers.
        if (context == null) return "-1";
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        Signature[] signatures = null;
        try {
            // API 28 and up read the signers through SigningInfo; older releases use the legacy
            // signatures array. In both cases only the first signer is hashed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(packageName, flags).signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (signatures == null || signatures.length == 0) return "-1";
        return CacheFileNameGenerator.md5Hex(signatures[0].toByteArray());
    }

    /**
     * 是否为网络链接
     */
    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.startsWith("https://") || url.startsWith("http://");
    }

    /**
     * 解析rgba颜色值
     */
    @ColorInt
    public static int parseRgbaColor(@ColorInt int defColor, @NonNull String rgba) {
        //rgba(255,255,255,0.47)
        String rgbaCopy = rgba.replaceAll("\\s", "");
        // Whitespace is stripped first, so "rgba( 1, 2, 3, 0.5 )" is accepted; a missing prefix or
        // closing parenthesis returns the default color.
        if (!rgbaCopy.startsWith("rgba(") || !rgbaCopy.endsWith(")")) return defColor;
        String[] args = rgbaCopy.substring("rgba(".length(), rgbaCopy.length() - 1).split(","); //value,value,value,value
        if (args.length != 4) return defColor;
        int red;
        int green;
        int blue;
        float alpha;
        try {
            red = Integer.parseInt(args[0]);
            green = Integer.parseInt(args[1]);
            blue = Integer.parseInt(args[2]);
            alpha = Float.parseFloat(args[3]);
        } catch (NumberFormatException ignored) {
            return defColor; //若格式有误，直接使用默认配色，不再对可用的值进行处理
        }

        //验证范围
        int leftBoundary = 0, rightBoundary = 255;
        if (red < leftBoundary || red > rightBoundary
                || green < leftBoundary || green > rightBoundary
                || blue < leftBoundary || blue > rightBoundary) return defColor;
        if (!(0.0F <= alpha && alpha <= 1.0F)) return defColor;
        // Alpha is scaled to 0-255 and the cast truncates, so 0.47 * 255 = 119.85 becomes 119.
        return Color.argb((int) (alpha * 255.0F), red, green, blue);
    }
}
