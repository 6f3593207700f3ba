/*
 * Supplies the TLS pieces for GRS connections. A single hostname verifier is shared by all
 * callers, and each call builds a new socket factory from a BKS keystore read out of the app's
 * assets.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import ssl.BksKeyStoreLoader;
import ssl.SslSocketFactoryImpl;
import verifier.HostnameVerifierImpl;

/**
 * SslSocket 获取帮助类
 */
public class SslSocketHelper {

    /**
     * One shared verifier instance; getHostnameVerifier() always returns this same object.
     */
    private static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifierImpl();

    public static HostnameVerifier getHostnameVerifier() {
        return HOSTNAME_VERIFIER;
    }

    /**
     * Loads the brand-prefixed "grs_sp.bks" asset into an SSL factory. Any I/O or TLS setup
     * failure is rethrown as AssertionError, so callers never get null back.
     */
    public static SSLSocketFactory getSslSocketFactory(Context context) {
        try {
            // The asset's name is the brand string from GrsApp, asked for with "/", followed by
            // grs_sp.bks.
            java.io.InputStream sslInput = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            BksKeyStoreLoader keyStoreLoader = new BksKeyStoreLoader(sslInput);
            return new SslSocketFactoryImpl(keyStoreLoader);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // AssertionError is an Error, so catch blocks for Exception around the call do not see
            // it.
            throw new AssertionError(e);
        }
    }

}
