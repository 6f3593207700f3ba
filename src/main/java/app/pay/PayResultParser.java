/*
 * Formats result strings shaped like resultStatus={..};memo={..};result={..}, pulls a trade token
 * out of the result section and saves it to preferences, and looks up frame lengths in static
 * tables. Save failures are reported, not thrown, and as a header injector it adds nothing.
 */
package app.pay;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.m.k.c_2;
import com.danikula.videocache.headers.HeaderInjector;

import java.util.HashMap;
import java.util.Map;

import app.prefs.PrefStore;
import app.report.ErrorReporter;
import app.request.PayRequest;

public final class PayResultParser implements com.danikula.videocache.headers.HeaderInjector {
    public static final int[] layerIndices = {1, 2, 3, 6};
    public static final int[] samplingRates = {48000, 44100, 32000};
    public static final int[] halfSamplingRates = {24000, 22050, 16000};
    public static final int[] channelCounts = {2, 1, 2, 3, 3, 4, 4, 5};
    public static final int[] frameSizesLong = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640};
    public static final int[] frameSizesShort = {69, 87, 104, 121, 139, 174, 208, 243, 278, 348, 417, 487, 557, 696, 835, 975, 1114, 1253, 1393};
    public static boolean lastResult;
    public static String lastMessage;
    public static boolean primaryFlag;
    public static boolean secondaryFlag;

    public static String getCancelledResult() {
        c_2 result = c_2.a(c_2.CANCELED.b());
        // Formats the c_2 entry found for CANCELED's code, passing its b() as status and a() as
        // memo, with an empty payload.
        return formatResult(result.b(), result.a(), "");
    }

    public static String formatResult(int status, String memo, String payload) {
        StringBuilder builder = new StringBuilder();
        builder.append("resultStatus=");
        builder.append("{");
        builder.append(status);
        builder.append("};");
        builder.append("memo=");
        builder.append("{");
        builder.append(memo);
        builder.append("};");
        builder.append("result=");
        builder.append("{");
        // The builder ends with the open brace of the result section here; it is passed with the
        // payload to a_2.a, whose return value is returned as is.
        return android.support.v4.media.a_2.a(builder, payload, "");
    }

    public static String extractTradeToken(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        String tradeToken = null;
        // Every item is scanned, and break only leaves the inner loop, so if several result
        // sections carry a token the last one wins.
        for (String item : result.split(";")) {
            if (item.startsWith("result={") && item.endsWith("}")) {
                // Strips the 8-character "result={" prefix and the closing brace, then splits on
                // &; e.g. result={a=1&trade_token="xyz"} yields xyz.
                for (String sub : item.substring(8, item.length() - 1).split("&")) {
                    // The quoted form must be tested first, because the unquoted test also matches
                    // it and would keep the quotes.
                    if (sub.startsWith("trade_token=\"") && sub.endsWith("\"")) {
                        tradeToken = sub.substring(13, sub.length() - 1);
                        break;
                    }
                    if (sub.startsWith("trade_token=")) {
                        tradeToken = sub.substring(12);
                        break;
                    }
                }
            }
        }
        return tradeToken;
    }

    public static void saveTradeToken(android.content.Context context, PayRequest payRequest, String result) {
        try {
            String token = extractTradeToken(result);
            // Only "***" or "none" is logged, never the token itself.
            kotlin.reflect.b_2.b("", "trade token: " + (TextUtils.isEmpty(token) ? "none" : "***"));
            if (!TextUtils.isEmpty(token)) {
                // An empty or missing token leaves any stored value untouched.
                PrefStore.putString(context, payRequest, "pref_trade_token", token);
            }
        } catch (Throwable e) {
            ErrorReporter.report(payRequest, "", "SaveTradeTokenError", e);
            kotlin.reflect.b_2.c(e);
        }
    }

    // Looks up the frame length from the tables; returns -1 for indices out of range.
    public static int getFrameLength(int layerIndex, int bitrateIndex) {
        // Two consecutive bitrate indices share one table row, so bitrateIndex must stay below 38
        // to keep bitrate under 19.
        int bitrate = bitrateIndex / 2;
        if (layerIndex >= 0 && layerIndex < samplingRates.length && bitrateIndex >= 0 && bitrate < 19) {
            if (samplingRates[layerIndex] == 44100) {
                // Only this branch uses the odd index: layerIndex 1 with bitrateIndex 5 gives
                // (frameSizesShort[2] + 1) * 2 = (104 + 1) * 2 = 210.
                return (frameSizesShort[bitrate] + (bitrateIndex % 2)) * 2;
            }
            int frameSize = frameSizesLong[bitrate];
            // Other rates ignore the odd index: layerIndex 2 with bitrateIndex 0 gives 32 * 6 =
            // 192, and layerIndex 0 gives 32 * 4 = 128.
            return samplingRates[layerIndex] == 32000 ? frameSize * 6 : frameSize * 4;
        }
        return -1;
    }

    @Override
    public Map addHeaders(String s) {
        // A new empty map on each call means no request gets extra headers.
        return new HashMap();
    }
}
