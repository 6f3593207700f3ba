/*
 * Device-level helpers: a Gson constructor for ConcurrentHashMaps, an identifier built from cloud
 * UUID sources with a random fallback, a brand-based choice of OAID reader, reflective system
 * property reads, an argument check, and an attribute id array. generateDeviceId and
 * createRomHelper both read properties through getSystemProperty, which turns every failure into
 * an empty string, so callers only test for emptiness.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.internal.ObjectConstructor;
import com.karumi.dexter.R;

import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function2;

public final class DeviceUtils implements ObjectConstructor {
    @Override
    public Object construct() {
        return new ConcurrentHashMap();
    }

    public static String generateDeviceId() {
        String deviceId = null;
        String uuid = null;
        // TextUtils.isEmpty(null) is true, so this lookup block runs on every call.
        if (TextUtils.isEmpty(null)) {
            deviceId = getSystemProperty("ro.aliyun.clouduuid");
            uuid = deviceId;
            // The second property is read only when the first is empty, and a value from either
            // one skips the reflective call.
            if (TextUtils.isEmpty(deviceId)) {
                uuid = getSystemProperty("ro.sys.aliyun.clouduuid");
            }
            if (TextUtils.isEmpty(uuid)) {
                try {
                    // Calls the static getCloudUUID reflectively; a missing class or method, or
                    // any failure in invoke, becomes an empty string.
                    uuid = (String) Class.forName("com.yunos.baseservice.clouduuid.CloudUUID").getMethod("getCloudUUID").invoke(null);
                } catch (Exception e) {
                    uuid = "";
                }
            }
        }
        if (TextUtils.isEmpty(uuid)) {
            // No cloud id available: build 16 bytes from time, nano time and two random ints.
            byte[] uuidBytes = new byte[16];
            // Seconds since the epoch, truncated to int; nanoTime keeps only its low 32 bits.
            int time = (int) (System.currentTimeMillis() / 1000);
            int nanos = (int) System.nanoTime();
            int rand1 = new Random().nextInt();
            int rand2 = new Random().nextInt();
            // ByteBuffer writes big-endian, so e.g. time 0x01020304 lands as bytes 01 02 03 04 in
            // slots 0 to 3.
            byte[] timeBytes = ByteBuffer.allocate(4).putInt(time).array();
            byte[] nanoBytes = ByteBuffer.allocate(4).putInt(nanos).array();
            byte[] randBytes1 = ByteBuffer.allocate(4).putInt(rand1).array();
            byte[] randBytes2 = ByteBuffer.allocate(4).putInt(rand2).array();
            System.arraycopy(timeBytes, 0, uuidBytes, 0, 4);
            System.arraycopy(nanoBytes, 0, uuidBytes, 4, 4);
            System.arraycopy(randBytes1, 0, uuidBytes, 8, 4);
            System.arraycopy(randBytes2, 0, uuidBytes, 12, 4);
            // 16 bytes encode to 24 Base64 characters ending in "==", with no line breaks; nothing
            // is stored, so each fallback call gives a new value.
            uuid = Base64.encodeToString(uuidBytes, Base64.NO_WRAP);
        }
        return uuid;
    }

    /** The Alipay SDK's OAID reader for this phone's brand (com.alipay.sdk.m.d), Meizu's is OaidHelper. */
    public static com.alipay.sdk.m.c.b createRomHelper() {
        String brand = Build.BRAND;
        // A null or empty Build.BRAND returns null before any property is read.
        if (TextUtils.isEmpty(brand)) {
            return null;
        }
        if (brand.equalsIgnoreCase("") || brand.equalsIgnoreCase("honor") || brand.equalsIgnoreCase("")) {
            return new com.alipay.sdk.m.d.b();
        }
        if (brand.equalsIgnoreCase("") || brand.equalsIgnoreCase("redmi") || brand.equalsIgnoreCase("meitu") || brand.equalsIgnoreCase("") || brand.equalsIgnoreCase("blackshark")) {
            return new com.alipay.sdk.m.d.i();
        }
        if (brand.equalsIgnoreCase("vivo")) {
            return new com.alipay.sdk.m.d.h();
        }
        if (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("oneplus") || brand.equalsIgnoreCase("realme")) {
            return new com.alipay.sdk.m.d.f();
        }
        if (brand.equalsIgnoreCase("lenovo") || brand.equalsIgnoreCase("")) {
            return new com.alipay.sdk.m.d.c();
        }
        if (brand.equalsIgnoreCase("nubia")) {
            return new com.alipay.sdk.m.d.e();
        }
        if (brand.equalsIgnoreCase("samsung")) {
            return new com.alipay.sdk.m.d.g();
        }
        // Reached only for brands not matched above; if either property is non-empty, the result
        // is com.alipay.sdk.m.d.b, the same class as the honor branch.
        String emuiVersion = getSystemProperty("ro.build.version.emui");
        String platformVersion = getSystemProperty("hw_sc.build.platform.version");
        if (!TextUtils.isEmpty(emuiVersion) || !TextUtils.isEmpty(platformVersion)) {
            return new com.alipay.sdk.m.d.b();
        }
        if (brand.equalsIgnoreCase("") || brand.equalsIgnoreCase("mblu")) {
            return new OaidHelper();
        }
        // Unmatched brands with neither property set get null, so callers must handle a missing
        // reader.
        return null;
    }

    public static String getSystemProperty(String propName) {
        String value;
        try {
            // Unlike the two-argument lookup in DesEdeCipherHelper, this catches Throwable, so
            // errors from reflection or class initialization also give an empty string.
            value = (String) Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class).invoke(null, propName);
        } catch (Throwable th) {
            value = "";
        }
        return value;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            // Thrown without a message, so the stack trace is the only pointer to the failed
            // check.
            throw new IllegalArgumentException();
        }
    }

    /**
     * kotlinx.coroutines' actor(scope, ...) with its defaults. kotlinx.coroutines is not in this
     * build, so the body (kept below as it was) cannot run here.
     */
    public static Object launchChannelActor(Object scope, int capacity, Function2 block, int mask) {
        // EmptyCoroutineContext context = (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : null;
        // int bufferCapacity = (mask & 2) != 0 ? 0 : capacity;
        // BufferOverflow overflow = BufferOverflow.SUSPEND;
        // CoroutineStart start = CoroutineStart.DEFAULT;
        // AbstractChannel channel = Channel(bufferCapacity, overflow, null);
        // CoroutineContext plus = newCoroutineContext(scope, context);
        // ActorCoroutine coroutine = new ActorCoroutine<>(plus, channel);
        // start.invoke(block, coroutine, coroutine);
        // return coroutine;
        throw new UnsupportedOperationException("kotlinx.coroutines is not in this build");
    }
    public static Context appContext;
    /**
     * Values in a TypedArray obtained with this array appear at these positions, e.g. spanCount at
     * index 9 and stackFromEnd at 10.
     */
    public static final int[] recyclerViewAttributes = new int[]{android.R.attr.orientation, android.R.attr.descendantFocusability, R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd};
}
