/*
 * Builds Apache HttpClient instances that differ only in how HTTPS sockets are made: through the
 * platform's default SSL factory, through a factory that trusts a keystore read from the app's
 * assets, or through CaSslSocketFactory. Each builder registers plain http on port 80 and https on
 * 443 in a SchemeRegistry. It wraps that registry in a ThreadSafeClientConnManager so one client
 * can serve concurrent requests. If any step throws, the builder falls back to a bare
 * DefaultHttpClient with library defaults, so callers still get a client but lose the custom HTTPS
 * setup.
 */
package com.drarodor.cloud2.common;

import android.content.Context;

import com.drarodor.cloud2.application.RCApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientFactory {
    /**
     * 使用系统默认SSLSocketFactory的客户端
     */
    public static HttpClient createDefaultClient() {
        DefaultHttpClient client;

        try {
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            // getSocketFactory() returns the library's shared default factory, so setting the
            // verifier here also changes it for any other code that uses that shared instance.
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            // HTTP/1.1 and the UTF-8 content charset apply to every request sent through this
            // client's params.
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443)); // 默认端口号

            // The thread-safe manager pools connections per scheme, which lets several threads
            // share the returned client.
            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

            client = new DefaultHttpClient(connectionManager, params);
        } catch (Exception e) {
            // This branch runs on any exception. The plain DefaultHttpClient keeps its own default
            // registry and parameters, so the verifier and charset settings above are lost.
            client = new DefaultHttpClient();
        }

        return client;
    }

    /**
     * 使用资产目录下存储的CA证书的客户端
     */
    public static HttpClient createAssetCertClient() {
        DefaultHttpClient client;
        InputStream caInput = null;
        Context context = RCApplication.getAppContext();

        try {
            // Opens ca.bks from the assets. The finally block closes the stream whether loading
            // succeeds or fails.
            caInput = context.getAssets().open("ca.bks");

            // The keystore type is the platform default, so ca.bks must be in that format. A wrong
            // format or password makes load throw, and the fallback client is returned.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(caInput, "YOUR_KEYSTORE_PASSWORD".toCharArray());

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            // The same keystore serves as both trust material and key material inside
            // KeyStoreSocketFactory.
            SSLSocketFactory sslSocketFactory = new KeyStoreSocketFactory(trustStore);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443)); // 默认端口号

            ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

            client = new DefaultHttpClient(connectionManager, params);
        } catch (Exception e) {
            // HTTPS on this fallback client uses the library defaults instead of the asset
            // keystore.
            client = new DefaultHttpClient();
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return client;
    }

    /**
     * 使用CaSslSocketFactory的客户端
     */
    public static DefaultHttpClient createAppSslClient() throws ClientProtocolException, IOException {

        DefaultHttpClient client;

        try {
            // Unlike the other two builders, this one sets no protocol version or content charset
            // on the params, so library defaults apply.
            HttpParams params = new BasicHttpParams();

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // CaSslSocketFactory.getInstance receives the application context from RCApplication.
            // Anything it throws is caught below, and the fallback client is returned.
            schemeRegistry.register(new Scheme("https", CaSslSocketFactory.getInstance(RCApplication.getAppContext()), 443));

            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            client = new DefaultHttpClient(cm, params);
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }

        return client;
    }

    /**
     * SSLSocketFactory subclass whose sockets come from its own TLS SSLContext, built from a
     * single keystore, rather than from the superclass's internal context.
     */
    static class KeyStoreSocketFactory extends SSLSocketFactory {
        /**
         * Field initializers run right after super(trustStore) returns and before the constructor
         * body. The checked NoSuchAlgorithmException from getInstance is allowed here because the
         * constructor declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public KeyStoreSocketFactory(KeyStore trustStore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(trustStore);

            // 以传入的密钥库校验服务端证书
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            // Key managers come from the same keystore and password, so any private-key entries it
            // holds are offered as client credentials during the handshake.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(trustStore, "YOUR_KEYSTORE_PASSWORD".toCharArray());

            // A null SecureRandom lets the provider choose its default source of randomness.
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket that the connection manager connects later. It is
            // taken from sslContext, so the keystore trust applies.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, as happens when tunnelling through a
            // proxy. autoClose decides whether closing the TLS socket also closes the underlying
            // one.
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
    }
}
