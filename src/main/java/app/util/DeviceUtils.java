package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.j;

import com.google.android.exoplayer2.util.w_2;
import com.google.gson.internal.ObjectConstructor;
import com.karumi.dexter.R;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.channels.AbstractChannel;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.r_2;

import app.rom.HuaweiRomHelper;
import app.rom.LenovoRomHelper;
import app.rom.OppoRomHelper;
import app.rom.SamsungRomHelper;
import app.text.ByteEncoder;
import app.text.StringChecker;

public final class DeviceUtils implements ObjectConstructor {
    @Override
    public Object construct() {
        return new ConcurrentHashMap();
    }

    public static String generateDeviceId() {
        String deviceId = null;
        String uuid = null;
        if (StringChecker.isEmpty(null)) {
            deviceId = DesEdeCipherHelper.getSystemProperty("ro.aliyun.clouduuid");
            uuid = deviceId;
            if (TextUtils.isEmpty(deviceId)) {
                uuid = DesEdeCipherHelper.getSystemProperty("ro.sys.aliyun.clouduuid");
            }
            if (TextUtils.isEmpty(uuid)) {
                try {
                    uuid = (String) Class.forName("com.yunos.baseservice.clouduuid.CloudUUID").getMethod("getCloudUUID").invoke(null);
                } catch (Exception e) {
                    uuid = "";
                }
            }
        }
        if (StringChecker.isEmpty(uuid)) {
            // No cloud id available: build 16 bytes from time, nano time and two random ints.
            byte[] uuid_byte = new byte[16];
            int time = (int) (System.currentTimeMillis() / 1000);
            int nanos = (int) System.nanoTime();
            int rand_1 = new Random().nextInt();
            int rand_2 = new Random().nextInt();
            byte[] timeBytes = j.d(time);
            byte[] nanoBytes = j.d(nanos);
            byte[] randBytes1 = j.d(rand_1);
            byte[] randBytes2 = j.d(rand_2);
            System.arraycopy(timeBytes, 0, uuid_byte, 0, 4);
            System.arraycopy(nanoBytes, 0, uuid_byte, 4, 4);
            System.arraycopy(randBytes1, 0, uuid_byte, 8, 4);
            System.arraycopy(randBytes2, 0, uuid_byte, 12, 4);
            uuid = ByteEncoder.encode(uuid_byte);
        }
        return uuid;
    }

    public static com.alipay.sdk.m.c.b_2 createRomHelper() {
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return null;
        }
        if (brand.equalsIgnoreCase("") || brand.equalsIgnoreCase("honor") || brand.equalsIgnoreCase("")) {
            return new HuaweiRomHelper();
        }
        if (brand.equalsIgnoreCase("") || brand.equalsIgnoreCase("redmi") || brand.equalsIgnoreCase("meitu") || brand.equalsIgnoreCase("") || brand.equalsIgnoreCase("blackshark")) {
            return new com.google.gson.internal.e_2();
        }
        if (brand.equalsIgnoreCase("vivo")) {
            return new w_2();
        }
        if (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("oneplus") || brand.equalsIgnoreCase("realme")) {
            return new OppoRomHelper();
        }
        if (brand.equalsIgnoreCase("lenovo") || brand.equalsIgnoreCase("")) {
            return new LenovoRomHelper();
        }
        if (brand.equalsIgnoreCase("nubia")) {
            return new NubiaRomHelper();
        }
        if (brand.equalsIgnoreCase("samsung")) {
            return new SamsungRomHelper();
        }
        String emuiVersion = getSystemProperty("ro.build.version.emui");
        String platformVersion = getSystemProperty("hw_sc.build.platform.version");
        if (!TextUtils.isEmpty(emuiVersion) || !TextUtils.isEmpty(platformVersion)) {
            return new HuaweiRomHelper();
        }
        if (brand.equalsIgnoreCase("") || brand.equalsIgnoreCase("mblu")) {
            return new OaidHelper();
        }
        return null;
    }

    public static String getSystemProperty(String propName) {
        String line;
        try {
            line = (String) Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class).invoke(null, propName);
        } catch (Throwable th) {
            line = "";
        }
        return line;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static kotlinx.coroutines.channels.j launchChannelActor(CoroutineScope scope, int capacity, Function2 block, int mask) {
        EmptyCoroutineContext context = (mask & 1) != 0 ? EmptyCoroutineContext.INSTANCE : null;
        int bufferCapacity = (mask & 2) != 0 ? 0 : capacity;
        BufferOverflow overflow = BufferOverflow.SUSPEND;
        CoroutineStart start = CoroutineStart.DEFAULT;
        AbstractChannel channel = com.google.android.exoplayer2.util.a_2.a(bufferCapacity, overflow, 4);
        CoroutineContext plus = r_2.a(scope, context);
        kotlinx.coroutines.channels.j coroutine = new kotlinx.coroutines.channels.j<>(plus, channel);
        start.invoke(block, coroutine, coroutine);
        return coroutine;
    }
    public static Context appContext;
    public static final int[] recyclerViewAttributes = new int[]{android.R.attr.orientation, android.R.attr.descendantFocusability, R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd};
}
