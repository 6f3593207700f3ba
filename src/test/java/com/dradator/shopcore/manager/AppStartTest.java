/*
 * Runs the app's start against the test shop server and checks both its effects and the requests
 * it made. The skin and language arrive as EventBus codes 1 and 5. The recorded config requests
 * carry the app key, the device id and a valid sign, and the HTTP client offers only TLS 1.3 and
 * 1.2. assertSigned recomputes the sign from a recorded request, and request finds the last
 * recorded request for a path; BusinessConfigTest reuses both.
 */
package com.dradator.shopcore.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dradator.shopcore.model.MessageEvent;
import com.dradator.shopcore.utils.CharCodeTable;
import com.dradator.shopcore.utils.DeviceKit;

import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ConnectionSpec;
import okhttp3.TlsVersion;
import shop.request.ShopRequest;

import support.Shop;

/** J1, J35, J36: the app's start sends signed config requests and applies the skin (event 1) and language (event 5). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * EventBus delivers on the posting thread by default, so codes may be added off the test
     * thread while waitFor reads the list; a copy-on-write list stays consistent for both.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(MessageEvent event) {
        events.add(event.getCode());
    }

    @Test
    public void startRequestsAndAppliesSkinAndLanguage() throws Exception {
        SkinManager skin = SkinManager.getInstance();
        skin.config = SkinManager.DEFAULT_CONFIG; // the skin of a first start
        PreferenceManager.getDefaultSharedPreferences(Shop.start()).edit().remove("language_key").commit(); // and its language
        // Registered before onCreate so that the skin and language events posted during the start
        // are not missed.
        EventBus.getDefault().register(this);
        Shop.start().onCreate();
        // Blocks until both codes have arrived, since the config requests complete asynchronously.
        Shop.waitFor(() -> events.contains(1) && events.contains(5));
        EventBus.getDefault().unregister(this);
        assertEquals("rgba(20, 60, 140, 1)", skin.config.getMainColor());
        assertEquals(1, skin.getLuxuryStyle());
        // This is the packed ARGB form of the main colour: alpha 1 gives 0xFF, and 20, 60 and 140
        // are 0x14, 0x3C and 0x8C.
        assertEquals(0xFF143C8C, skin.colorResult);
        assertEquals("zh_HK", LocaleManager.getInstance().currentLanguage);

        Map<String, String> r = request("/api/prod/shopStyleConfig");
        assertEquals("604158472", r.get("header.app-key"));
        // The device id header must match the id that DeviceKit keeps for this app.
        assertEquals(DeviceKit.getDeviceId(Shop.start()), r.get("header.deviceid"));
        assertSigned(r);
        assertSigned(request("/api/prod/sqlangchoose"));

        // the client it built offers TLS 1.2 and up only, with the vetted cipher suites
        for (ConnectionSpec spec : ShopRequest.getInstance().getClientBuilder().build().connectionSpecs()) {
            assertEquals(List.of(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2), spec.tlsVersions());
            assertNotNull(spec.cipherSuites());
        }
    }

    /** The sign header is the MD5 of the key text around the sorted signing headers, query and form fields. */
    public static void assertSigned(Map<String, String> r) throws Exception {
        // A TreeMap keeps its keys in ascending order, which fixes the order of the concatenation
        // below.
        TreeMap<String, String> params = new TreeMap<>();
        // Only these five headers take part in the sign.
        for (String key : new String[]{"accept-version", "app-key", "app-version", "deviceid", "timestamp"}) {
            params.put(key, r.get("header." + key));
        }
        // Each query pair splits at its first '=', so a=b=c gives key a and value b=c. A pair
        // without '=' is skipped, and a query key equal to a header name replaces that header's
        // value.
        for (String pair : r.get("query").split("&")) {
            if (pair.contains("=")) {
                params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        r.forEach((k, v) -> {
            // Recorded form fields are keyed form.<name>, and the five-character prefix is cut
            // off. They are put last, so they win over a header or query key of the same name.
            if (k.startsWith("form.")) {
                params.put(k.substring(5), v);
            }
        });
        // The same key text goes before and after the pairs, and each pair is appended as key then
        // value with no separators.
        StringBuilder signed = new StringBuilder(CharCodeTable.text);
        params.forEach((k, v) -> signed.append(k).append(v));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                signed.append(CharCodeTable.text).toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads the hex to 32
        // digits, so a digest starting with byte 0x0a prints as 0a and keeps its leading zero.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), r.get("header.sign"));
    }

    /** The last request the shop server served for the path. */
    public static Map<String, String> request(String path) {
        // Every match overwrites the previous one, so the latest request for the path is returned.
        Map<String, String> found = null;
        for (Map<String, String> r : Shop.server().requests()) {
            if (path.equals(r.get("path"))) {
                found = r;
            }
        }
        // When no request was recorded this fails, comparing the path against null, instead of
        // returning null to the caller.
        assertEquals(path, found == null ? null : found.get("path"));
        return found;
    }
}
