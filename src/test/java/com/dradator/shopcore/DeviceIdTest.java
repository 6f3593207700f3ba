/*
 * Checks under Robolectric that DeviceKit.readOrGenerateId returns the id stored under
 * DEVICE_ID_KEY. When the stored value is empty, it must make a new id through UuidGenerator and
 * write it back under that key.
 */
package com.dradator.shopcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.dradator.shopcore.utils.DeviceKit;
import com.dradator.shopcore.utils.PreferenceUtil;
import com.dradator.shopcore.utils.UuidGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J39: the device id comes from preferences when stored there, else a new one that is kept. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    @Test
    public void storedIdWinsAndNewIdIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.putString("DEVICE_ID_KEY", "stored-id");
        assertEquals("stored-id", DeviceKit.readOrGenerateId(context, new UuidGenerator(context)));

        // An empty stored value counts as no id, so the next call has to generate one and save it.
        PreferenceUtil.putString("DEVICE_ID_KEY", "");
        String fresh = DeviceKit.readOrGenerateId(context, new UuidGenerator(context));
        assertNotEquals("", fresh);
        assertEquals(fresh, PreferenceUtil.getString("DEVICE_ID_KEY", ""));
        // Once an id is stored, getDeviceId gives the same value on every call.
        assertEquals(DeviceKit.getDeviceId(context), DeviceKit.getDeviceId(context));
    }
}
