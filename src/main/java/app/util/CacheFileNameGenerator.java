/*
 * Names video cache files by hashing the URL and keeping a short extension from its last path
 * segment; md5Hex separately turns any byte array into a lowercase hex MD5 string.
 */
package app.util;

import android.text.TextUtils;

import com.danikula.videocache.file.FileNameGenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CacheFileNameGenerator implements FileNameGenerator {
    private static final String HEX_DIGITS = "0123456789abcdef";

    public static String md5Hex(byte[] data) {
        String alg = "MD5";
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance(alg);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        byte[] digest = instance.digest(data);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xff lets negative bytes index the table: byte -1 becomes 255, written
            // as "ff", so a 16-byte digest gives 32 characters.
            int b = digest[i] & 0xff;
            sb.append(HEX_DIGITS.charAt(b >>> 4)).append(HEX_DIGITS.charAt(b & 0x0F));
        }
        return sb.toString();
    }

    public final String generate(String url) {
        String extension = "";
        int extensionIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        if (extensionIndex != -1
                && extensionIndex > slashIndex
                && (extensionIndex + 2 + 4) > url.length()) {
            extension = url.substring(extensionIndex + 1, url.length());
        }
        String strA = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(strA);
            byte[] array = messageDigest.digest(url.getBytes());
            StringBuffer strBuf = new StringBuffer();
            for (byte b : array) {
                strBuf.append(String.format(strA, b));
            }
            strA = strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // A URL ending in a dot gives an empty extension and so no trailing dot.
        if (TextUtils.isEmpty(extension)) {
            return strA;
        }
        return strA + "." + extension;
    }
}
