/*
 * Builds the static string text from the codePoints table when the class loads, with one char per
 * entry in table order.
 */
package com.dradator.shopcore.utils;

public final class CharCodeTable {
    public static final int[] codePoints =
    {
                    0x0050,
                    0x004C,
                    0x0041,
                    0x0043,
                    0x0045,
                    0x0048,
                    0x004F,
                    0x004C,
                    0x0044,
                    0x0045,
                    0x0052,
                    0x005F,
                    0x004B,
                    0x0045,
                    0x0059,
                    0x005F
    };

    public static String text;

    static {
        char[] textContent = new char[codePoints.length];
        for (int i = 0; i < codePoints.length; i++)
        {
            // Each entry is narrowed to a char, so only values up to 0xFFFF keep their value.
            textContent[i] = Character.valueOf((char)codePoints[i]);
        }
        text = String.copyValueOf(textContent);
    }
}
