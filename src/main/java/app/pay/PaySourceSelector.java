/*
 * Holds the package entries used as payment sources and swaps in a new one-element list whenever
 * the mode changes.
 */
package app.pay;

import java.util.Collections;
import java.util.List;

import app.payapp.PayAppRegistry;

public final class PaySourceSelector {
    public static final PayAppRegistry.PayAppInfo alipaySource = new PayAppRegistry.PayAppInfo("com.eg.android.AlipayGphone", 73, "");

    public static final PayAppRegistry.PayAppInfo alipayHkSource = new PayAppRegistry.PayAppInfo("hk.alipay.wallet", 40, "");

    /**
     * Holds alipaySource until setCurrentSource first runs; the list is immutable, so it is
     * replaced rather than edited.
     */
    public static List<PayAppRegistry.PayAppInfo> sources = Collections.singletonList(alipaySource);

    public static String currentSource = "";

    public static void setCurrentSource(String mode) {
        currentSource = mode;
        // A null mode throws NullPointerException here, after currentSource has already been set
        // to null.
        switch (mode) {
            case "":
                sources = Collections.singletonList(alipayHkSource);
                break;
            default:
                sources = Collections.singletonList(alipaySource);
                break;
        }
    }
}
