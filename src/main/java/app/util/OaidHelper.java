package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.alipay.sdk.m.c.b;
// Alipay SDK's copy of the Meizu openid helper: n0.a is a cached id (a expiry, b value, c key),
// n0.d a provider result (a value, b code, c expiry), n0.f the manager (b the OAID cache).
import com.alipay.sdk.m.n0.a;
import com.alipay.sdk.m.n0.d;
import com.alipay.sdk.m.n0.f;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

// 实现获取 OAID 的方法
public final class OaidHelper implements b {

    /**
     * Decodes percent-escapes and turns '+' into a space. Every Java runtime must support UTF-8,
     * so the wrapped exception is not expected in practice.
     */
    public static String decodeUrl(String str) {
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Error decoding url", e);
        }
    }

    /**
     * Uses the app's external files directory while external storage reports "mounted" and that
     * directory is available. Otherwise it falls back to the internal cache directory.
     */
    public static String cacheDirPath() {
        File filesDir = "mounted".equals(Environment.getExternalStorageState())
                ? DeviceUtils.appContext.getExternalFilesDir(null) : null;
        return filesDir != null
                ? filesDir.getAbsolutePath()
                : DeviceUtils.appContext.getCacheDir().getAbsolutePath();
    }

    // Reads the OAID from the Meizu openid provider, reusing the cached value until it expires
    @Override
    public String a(Context context) {
        if (context == null)
            return null;
        Context currentApplication = null;
        try {
            // The reflected ActivityThread.currentApplication method is looked up once and kept in
            // a static field. Any reflection failure leaves currentApplication null, which ends in a
            // null result below.
            if (com.alipay.sdk.m.n0.b.b == null) {
                com.alipay.sdk.m.n0.b.b = Class.forName("android.app.ActivityThread").getMethod("currentApplication", new Class[0]);
                com.alipay.sdk.m.n0.b.b.setAccessible(true);
            }
            currentApplication = (Context) com.alipay.sdk.m.n0.b.b.invoke(null, new Object[0]);
        } catch (Exception e) {
            e.toString();
        }
        if ((currentApplication == null) || (!f.a().a(currentApplication, false)))
            return null;
        f manager = f.a();
        Context applicationContext = context.getApplicationContext();
        a cache = manager.b;
        String oaid = null;
        // With no cache object there is nothing to query, so the result is null. An unexpired
        // entry is returned without touching the provider.
        if (cache != null) {
            if (cache.a > System.currentTimeMillis()) {
                oaid = cache.b;
            } else if (manager.a(applicationContext, true)) {
                Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
                Cursor cursor = null;
                try {
                    // cache.key is passed as the selection argument of the provider query.
                    cursor = applicationContext.getContentResolver()
                            .query(uri, null, null, new String[]{cache.c}, null);
                    if (cursor != null) {
                        d result = f.a(cursor);
                        oaid = result.a;
                        // The cache is overwritten with whatever the provider returned, even when
                        // result.code is not 1000. A failed read therefore stays cached until its
                        // own expiry.
                        cache.b = oaid;
                        cache.a = result.c;
                        if (result.b != 1000) {
                            // A code other than 1000 makes the manager recheck support, so later
                            // calls see the current state.
                            manager.b(applicationContext);
                            if (!manager.a(applicationContext, false)) {
                                boolean forced = manager.a(applicationContext, true);
                                "not support, forceQuery isSupported: ".concat(String.valueOf(forced));
                            }
                        }
                    } else if (manager.a(applicationContext, false)) {
                        boolean forced = manager.a(applicationContext, true);
                        "forceQuery isSupported : ".concat(String.valueOf(forced));
                    }
                } catch (Exception e) {
                    // Any query failure is swallowed and leaves oaid null. The finally block still
                    // closes the cursor.
                    e.getMessage();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return oaid;
    }

    /**
     * Primitives (void included), String, the eight boxed wrapper types and Void count as simple.
     * A null class throws NullPointerException.
     */
    public static boolean isSimpleType(Class<?> clazz) {
        if (clazz.isPrimitive())
            return true;
        if (clazz.equals(String.class))
            return true;
        if (clazz.equals(Integer.class))
            return true;
        if (clazz.equals(Long.class))
            return true;
        if (clazz.equals(Double.class))
            return true;
        if (clazz.equals(Float.class))
            return true;
        if (clazz.equals(Boolean.class))
            return true;
        if (clazz.equals(Short.class))
            return true;
        if (clazz.equals(Character.class))
            return true;
        if (clazz.equals(Byte.class))
            return true;
        return clazz.equals(Void.class);
    }
}
