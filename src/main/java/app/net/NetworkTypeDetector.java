/*
 * Sorts the current connection into a g value: a mobile network maps through g.a of its subtype,
 * Wi-Fi gives g.WIFI, and anything else, including no network or an exception, gives g.NONE.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.sdk.m.v.g;
import com.alipay.sdk.m.x.f_2;

public final class NetworkTypeDetector {

    public static g getNetworkType(Context context) {
        try {
            NetworkInfo netInfo = f_2.a(context);
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return g.a(netInfo.getSubtype());
            } else {
                // A null NetworkInfo also lands here and yields NONE, like any type other than
                // Wi-Fi.
                return (netInfo == null || netInfo.getType() != ConnectivityManager.TYPE_WIFI) ? g.NONE : g.WIFI;
            }
        } catch (Exception e) {
            return g.NONE;
        }
    }

    public static NetworkTypeDetector instance;

    public static final int[] codes = {};
}
