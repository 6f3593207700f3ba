/*
 * Bundles a Gson constructor for TreeSets, an RxJava report for a subscriber reused across
 * subscriptions, and a SHA-256 hex digest of a string's UTF-8 bytes. sha256Hex first checks the
 * algorithm with isSupportedAlgorithm, which compares names against digestAlgorithms, then hands
 * the digest to HexEncoder.
 */
package app.util;

import android.text.TextUtils;

import com.google.gson.internal.ObjectConstructor;

import io.reactivex.rxjava3.exceptions.ProtocolViolationException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TreeSet;

import app.hex.HexEncoder;
import app.rx.RxErrorHandler;

public final class DigestHelper implements ObjectConstructor {
    @Override
    public Object construct() {
        return new TreeSet();
    }

    public static void reportDuplicateSubscription(Class<?> clazz) {
        ProtocolViolationException exception = new ProtocolViolationException("It is not allowed to subscribe with a(n) "
                + clazz.getName()
                + " multiple times."
                + " Please create a fresh instance of "
                + clazz.getName()
                + " and subscribe that to the target source instead.");
        // The exception goes to RxErrorHandler.onError rather than being thrown here.
        RxErrorHandler.onError(exception);
    }

    public static String sha256Hex(String str) {
        byte[] digest;
        if (TextUtils.isEmpty(str)) {
            // Null or empty input returns "" rather than the digest of no bytes.
            return "";
        }
        if (TextUtils.isEmpty("SHA-256")) {
            return "";
        }
        if (!isSupportedAlgorithm("SHA-256")) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // A missing UTF-8 charset falls back to hashing zero bytes rather than failing.
            bytes = new byte[0];
        }
        if (bytes == null || TextUtils.isEmpty("SHA-256")) {
            digest = new byte[0];
        } else if (!isSupportedAlgorithm("SHA-256")) {
            digest = new byte[0];
        } else {
            try {
                MessageDigest instance = MessageDigest.getInstance("SHA-256");
                instance.update(bytes);
                digest = instance.digest();
            } catch (NoSuchAlgorithmException e) {
                digest = new byte[0];
            }
        }
        return HexEncoder.encode(digest);
    }

    private static boolean isSupportedAlgorithm(String algorithm) {
        String[] algorithms = DigestHelper.digestAlgorithms;
        // The bound is fixed at 3, so digestAlgorithms needs at least 3 entries and any extra ones
        // are never matched; equals is case-sensitive, so "sha-256" fails.
        for (int i = 0; i < 3; i++) {
            if (algorithms[i].equals(algorithm)) {
                return true;
            }
        }
        return false;
    }

    public static final String[] digestAlgorithms = {"SHA-256", "SHA-384", "SHA-512"};
}
