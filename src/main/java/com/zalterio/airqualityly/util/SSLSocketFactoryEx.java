/*
 * Builds the HttpClient that SyncHttp and UploadFile use: plain http on port 80 and https on 443
 * through this factory. The factory wraps a connected socket with a TLS socket from its own
 * SSLContext. It then runs the hostname verifier that getNewHttpClient sets, so a name mismatch
 * throws before the socket is used.
 */
package com.zalterio.airqualityly.util;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * HttpClient 工厂: http 与 https (https 校验证书与主机名)
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * Initialised in the constructor. Both createSocket overrides use its socket factory instead
	 * of the parent's.
	 */
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx(KeyStore truststore) throws Exception {
		super(truststore);
		// With no trust managers given, the platform's default ones check the server's certificate.
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		Socket s = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws on a mismatch, so this method returns a socket only for a matching host.
		getHostnameVerifier().verify(host, (SSLSocket) s);
		return s;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	public static HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// Allows 15 s to connect and 30 s without data while reading.
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// The keystore passed to the parent is empty; the sockets this class creates come from
			// sslContext instead.
			trustStore.load(null, null);
			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			registry.register(new Scheme("https", sf, 443));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ThreadSafeClientConnManager lets one client serve several threads. Each call builds a
		// new client, so connections are not shared between calls.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
