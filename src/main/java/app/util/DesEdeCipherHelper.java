/*
 * Groups a Gson object constructor that yields empty TreeMaps, a reflective system property read,
 * and Triple DES in CBC mode with PKCS5 padding for both directions. The two cipher methods share
 * the same key and IV handling, and each returns null on any failure instead of throwing.
 */
package app.util;

import com.google.gson.internal.ObjectConstructor;

import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.crypto.IvHelper;

public final class DesEdeCipherHelper implements ObjectConstructor {
    @Override
    public Object construct() {
        return new TreeMap();
    }

    public static String getSystemProperty(String propName) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            // get is static, so the receiver passed to invoke is ignored; any reflection failure
            // returns an empty string.
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(systemProperties, propName, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] decryptDesEde(String key, String iv, byte[] data) {
        byte[] result;
        try {
            // The key bytes come from the platform default charset, so both sides must turn the
            // key string into the same bytes.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(IvHelper.createIv(cipher, iv)));
            // Ciphertext whose length is not a multiple of 8 bytes, or has bad padding, throws
            // inside doFinal and so yields null.
            result = cipher.doFinal(data);
        } catch (Exception unused) {
            result = null;
        }
        return result;
    }

    public static byte[] encryptDesEde(String key, String iv, byte[] data) {
        byte[] result;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(IvHelper.createIv(cipher, iv)));
            result = cipher.doFinal(data);
        } catch (Exception unused) {
            result = null;
        }
        return result;
    }

}
