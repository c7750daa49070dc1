/*
 * Apache HTTP SSLSocketFactory whose sockets come from its own TLS SSLContext instead of the
 * parent's. That context uses one X509TrustManager that passes every client check, server check
 * and issuer query to the platform's default trust manager. The default manager is built from the
 * truststore given to the constructor. Both createSocket overrides go through this context, so the
 * given truststore decides which server certificates are accepted.
 */
package com.drarodor.update.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 基于truststore校验证书的X509策略
 * 
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// With a null truststore, TrustManagerFactory uses the platform's default trust store.
		tmf.init(truststore);
		// Takes the first manager and assumes it is an X509TrustManager; a different type would
		// throw ClassCastException here.
		final X509TrustManager defaultTm = (X509TrustManager) tmf
				.getTrustManagers()[0];

		X509TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				defaultTm.checkClientTrusted(chain, authType);
			}

			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				defaultTm.checkServerTrusted(chain, authType);
			}

			public X509Certificate[] getAcceptedIssuers() {
				return defaultTm.getAcceptedIssuers();
			}
		};

		// With no key managers, no client certificate is offered, and a null SecureRandom makes
		// the context use the default source.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket for host and port; when autoClose is true,
		// closing the TLS socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
