/*
 * Supplies an Apache HttpClient SSL socket factory whose trust store holds one certificate read
 * from the app's assets, shared as a static instance. getInstance parses the asset as an X.509
 * certificate, loads an empty key store of the platform default type, stores the certificate under
 * the alias "ca" and builds the factory from that store. The two createSocket overrides only pass
 * through to the parent.
 */
package com.drarodor.cloud2.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class CaSslSocketFactory extends SSLSocketFactory {

    private static CaSslSocketFactory instance;

    public CaSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
    }

    public static CaSslSocketFactory getInstance(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getAssets().open("ca.bks");
            Certificate ca = cf.generateCertificate(caInput);
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initialises an empty store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            if (instance == null) {
                instance = new CaSslSocketFactory(keyStore);
            }
        } catch (Exception e) {
            // Any failure in reading, parsing or building surfaces as an unchecked
            // IllegalStateException that keeps the original cause.
            throw new IllegalStateException("Unable to load CA trust store", e);
        }
        return instance;
    }

    @Override
    public Socket createSocket() throws IOException {
        return super.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return super.createSocket(socket, host, port, autoClose);
    }
}
