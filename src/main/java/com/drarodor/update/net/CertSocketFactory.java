/*
 * Builds an Apache HTTP SSLSocketFactory whose trust store holds one certificate, read from the
 * app asset "ca.bks". getInstance creates a new KeyStore with that single entry and wraps it on
 * the first successful call. Both createSocket overrides only delegate to the parent class.
 */
package com.drarodor.update.net;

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

/**
 * 使用assets中证书的X509校验
 * 
 */
public class CertSocketFactory extends SSLSocketFactory {
	private static CertSocketFactory mInstance;

	public CertSocketFactory(KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(keyStore);
	}

	public static CertSocketFactory getInstance(Context context) {

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream in = context.getAssets().open("ca.bks");
			Certificate ca;

			ca = cf.generateCertificate(in);

			// Create a KeyStore containing our trusted CAs
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream creates an empty key store, which then gets the single
			// "ca" entry.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// Only the first successful build is kept; later calls still read and parse the asset,
			// but they return the cached factory.
			if (mInstance == null) {
				mInstance = new CertSocketFactory(keyStore);
			}
		} catch (Exception e) {
		}

		return mInstance;
	}

	@Override
	public Socket createSocket() throws IOException {
		return super.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		return super.createSocket(socket, host, port, autoClose);
	}
}
