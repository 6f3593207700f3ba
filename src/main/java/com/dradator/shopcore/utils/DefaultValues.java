/*
 * Holds a mutable static version name that starts as an empty string.
 */
package com.dradator.shopcore.utils;

public final class DefaultValues {
    public static String versionName = "";
}
