/*
 * Gives DeviceKit a new random version-4 UUID string on each call, so each call returns a
 * different id.
 */
package com.dradator.shopcore.utils;

import android.content.Context;

import java.util.UUID;

public final class UuidGenerator implements DeviceKit.IGenerator {

    public UuidGenerator(Context context) {
    }

    @Override
    public final String call() {
        return UUID.randomUUID().toString();
    }
}
