/*
 * Shares one Gson instance configured at class load. Parsing and serialization are wrapped so that
 * a failure returns null instead of throwing.
 */
package com.dradator.shopcore.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;

public final class GsonUtil {
    public static Gson gson;
    static {
        // Null fields are written out, not omitted. Date, Timestamp and java.sql.Date all share
        // one adapter for this pattern.
        String datePattern = "yyyy-MM-dd HH:mm:ss";
        gson = new GsonBuilder()
                .serializeNulls()
                .setDateFormat(datePattern)
                .create();
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Primitives.wrap maps a primitive class to its wrapper, for example int.class to
     * Integer.class, so cast() accepts the boxed result. A parse or cast failure returns null, and
     * so does the JSON literal null.
     */
    public static <T> T fromJson(String json, Class<T> classType) {
        try {
            Object t = gson.fromJson(json, classType);
            Class<T> wrapped = Primitives.wrap(classType);
            wrapped = wrapped == null ? classType : wrapped;
            return wrapped.cast(t);
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null if Gson throws.
     */
    public static <T> String toJson(T obj) {
        try {
            return gson.toJson(obj);
        }catch (Exception e) {
            return null;
        }
    }
}
