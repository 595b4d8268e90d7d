/*
 * Builds one lazily created TLS context per factory and uses its socket factory for every socket.
 * The Apache connection manager calls createSocket and connectSocket for a direct connection, or
 * the layered createSocket to wrap a socket that is already connected. Both paths end in
 * verifyHostname, so a socket is only returned after its handshake and host name check pass.
 */
package com.zalvino.talkzilla.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS socket factory for the Apache client and, through getSSLContext, for HttpsURLConnection.
 * It keeps the platform's checks: the context uses the default trust managers, and the Apache
 * sockets are checked with the default host name verifier.
 */
public class MySSLSocketFactory implements LayeredSocketFactory {

	private SSLContext sslcontext = null;

	public MySSLSocketFactory() {
	}

	/**
	 * Created on the first call; later calls return the same context.
	 */
	public SSLContext getSSLContext() throws IOException {
		if (this.sslcontext == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				// Null key managers, trust managers and random source make init use the platform
				// defaults.
				context.init(null, null, null);
				this.sslcontext = context;
			} catch (GeneralSecurityException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
		return this.sslcontext;
	}

	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// A timeout of 0 in the params means no limit, both for the connect and for later reads.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		// A socket passed in must come from createSocket here, since it is cast to SSLSocket.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				// A negative port becomes 0, which lets the system pick a free local port.
				localPort = 0;
			}
			sslsock.bind(new InetSocketAddress(localAddress, localPort));
		}
		sslsock.connect(new InetSocketAddress(host, port), connTimeout);
		sslsock.setSoTimeout(soTimeout);
		verifyHostname(sslsock, host);
		return sslsock;
	}

	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return sock instanceof SSLSocket;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over the given, already connected socket, such as one tunnelled through a
		// proxy; autoClose decides whether closing the TLS socket also closes it.
		SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		verifyHostname(sslsock, host);
		return sslsock;
	}

	/**
	 * Completes the handshake and lets the platform's default verifier check the host name.
	 */
	private void verifyHostname(SSLSocket sslsock, String host) throws IOException {
		// The handshake runs first so the session holds the peer's certificates for the verifier.
		sslsock.startHandshake();
		if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslsock.getSession())) {
			// Closed before throwing, so a rejected socket is never handed back.
			sslsock.close();
			throw new SSLException("hostname in certificate didn't match: " + host);
		}
	}
}
