/*
 * SSLSocketFactory that delegates every socket creation to an SSLContext built from the caller's
 * managers. Each resulting socket then passes through enableTls, which restricts its enabled
 * protocols to exactly TLSv1.1 and TLSv1.2; TLSv1.0 and older are therefore off on these sockets.
 * Cipher-suite queries pass through unchanged, so only the protocol list differs from the plain
 * context factory.
 */
package com.welbenix.android.viewpoint.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Enables TLSv1.1 and TLSv1.2 on its sockets; API 16 to 19 support them but leave them off.
 */
public class TlsSocketFactory extends SSLSocketFactory {
	private final SSLSocketFactory delegate;

	public TlsSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random)
			throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null arrays or a null random make SSLContext use its default managers and source.
		context.init(keyManagers, trustManagers, random);
		delegate = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket s; with autoClose set, closing the TLS
		// socket also closes s.
		return enableTls(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTls(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTls(delegate.createSocket(address, port, localAddress, localPort));
	}

	private Socket enableTls(Socket socket) {
		// Sockets that are not SSLSockets are returned untouched. setEnabledProtocols throws
		// IllegalArgumentException when the platform lacks either protocol.
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(new String[] { "TLSv1.1", "TLSv1.2" });
		}
		return socket;
	}
}
