/*
 * Holds a static instance field and an enum of four component kinds.
 */
package com.dradator.shopcore.utils;

public final class AppConfigUtil {
    public static AppConfigUtil instance;

    public enum MetaType {
        Application, Activity, Service, Receiver
    }

}
