/*
 * Reads and writes values in the private SharedPreferences file "buyer_sp" through
 * DeviceUtils.appContext, which must be set before any call. Writes use commit, which saves
 * synchronously on the calling thread, and its result is not checked.
 */
package com.dradator.shopcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.DeviceUtils;

/**
 * SharedPreferences操作工具
 */
public final class PreferenceUtil {
    /**
     * 获取保存的字符串
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    public static String getString(String key, String defaultValue) {
        return DeviceUtils.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /**
     * 根据传进来的值，保存不同的对应类型的值
     * 目前的类型包括：String,Integer,Boolean,Double(按Float保存),Float,Long，其他类型按字符串保存
     *
     * @param object 传进来的值
     * @param key    键
     */
    public static void putValue(Object object, String key) {
        // A null value is ignored, so this method cannot be used to clear an existing key.
        if (object == null) {
            return;
        }

        SharedPreferences preferences = DeviceUtils.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // CharSequence is tested first, so a StringBuilder is stored as its text.
        if (object instanceof CharSequence) {
            editor.putString(key, object.toString());
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Double) {
            // Doubles lose precision when stored as floats, for example 0.1d becomes 0.1f, and
            // they must be read back with getFloat.
            editor.putFloat(key, ((Double) object).floatValue());
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Types not listed, such as Short or Byte, are stored through toString and read back
            // as strings.
            editor.putString(key, object.toString());
        }

        editor.commit();
    }

    /**
     * Unlike putValue, a null value is passed on to putString here, which removes the key.
     */
    public static void putString(String key, String value) {
        SharedPreferences preferences = DeviceUtils.appContext.getSharedPreferences("buyer_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
