// Stand-in for the Tencent push service SDK's XGPushConfig (com.tencent.android.tpush), which no
// registry serves: no push service runs here, so there is never a device token.
package com.tencent.android.tpush;

import android.content.Context;

/** The push service's settings; only the token query the app makes. */
public class XGPushConfig {
    /**
     * Returns null for every context, whereas the Tencent SDK returns the token it saved once the
     * device registered.
     */
    public static String getToken(Context context) {
        return null;
    }
}
