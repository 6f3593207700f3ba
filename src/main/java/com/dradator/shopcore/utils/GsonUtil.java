package com.dradator.shopcore.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.LongSerializationPolicy;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One shared instance, built once at class load.
 */
public final class GsonUtil {
    public static com.google.gson.c_2 gson;
    static {
        com.google.gson.internal.f_2 excluder = com.google.gson.internal.f_2.f;
        LongSerializationPolicy longSerializationPolicy = LongSerializationPolicy.DEFAULT;
        FieldNamingPolicy fieldNamingPolicy = FieldNamingPolicy.IDENTITY;
        HashMap instanceCreators = new HashMap();
        ArrayList factories = new ArrayList();
        ArrayList hierarchyFactories = new ArrayList();
        ArrayList factoriesToBeAdded = new ArrayList();
        // Null fields are written out, not omitted.
        boolean serializeNulls = true;
        factoriesToBeAdded.addAll(factories);
        Collections.reverse(factoriesToBeAdded);
        factoriesToBeAdded.addAll(hierarchyFactories);
        // Date, Timestamp and java.sql.Date all share one adapter for this pattern, built from a
        // Locale.US formatter and a default-locale formatter.
        String datePattern = "yyyy-MM-dd HH:mm:ss";
        com.google.gson.a_2 dateTypeAdapter = new com.google.gson.a_2(new SimpleDateFormat(datePattern, Locale.US),
                new SimpleDateFormat(datePattern));
        n3.a_2 dateTypeToken = new n3.a_2<>(Date.class);
        factoriesToBeAdded.add(new l3.m_2.b_2(dateTypeAdapter, dateTypeToken));
        n3.a_2 timestampTypeToken = new n3.a_2<>(Timestamp.class);
        factoriesToBeAdded.add(new l3.m_2.b_2(dateTypeAdapter, timestampTypeToken));
        n3.a_2 sqlDateTypeToken = new n3.a_2<>(java.sql.Date.class);
        factoriesToBeAdded.add(new l3.m_2.b_2(dateTypeAdapter, sqlDateTypeToken));

        gson = new com.google.gson.c_2(
                excluder,
                fieldNamingPolicy,
                instanceCreators,
                serializeNulls,
                true,
                longSerializationPolicy,
                factoriesToBeAdded);
    }

    /**
     * Any exception gives null, so a null result can mean either JSON null or a parse failure.
     */
    public static <T> T fromJson(String json, Class<T> classType) {
        try {
            Object t = gson.c(json, classType);
            Class<T> wrapped = (Class<T>) com.google.gson.internal.g.a.get(classType);
            wrapped = wrapped == null ? classType : wrapped;
            return wrapped.cast(t);
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null if serialization throws.
     */
    public static <T> String toJson(T obj) {
        try {
            return gson.h(obj);
        }catch (Exception e) {
            return null;
        }
    }
}
