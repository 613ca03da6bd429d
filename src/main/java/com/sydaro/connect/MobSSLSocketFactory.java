/*
 * Plugs TLS into an Apache HttpClient scheme. connectSocket opens or reuses a socket from the
 * SSLContext's factory, applies the connection and read timeouts from HttpParams, and returns it
 * only after the hostname verifier has accepted the peer for the requested host. The layered
 * createSocket makes the same check for TLS laid over an already connected socket.
 */
package com.sydaro.connect;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The "https" socket factory of Request's HttpClient: TLS sockets from the given SSLContext, each
 * checked against the host name it was opened for.
 */
public class MobSSLSocketFactory implements LayeredSocketFactory {
  private final javax.net.ssl.SSLSocketFactory factory;
  private final X509HostnameVerifier hostnameVerifier;

  public MobSSLSocketFactory(SSLContext sslContext, X509HostnameVerifier hostnameVerifier) {
    this.factory = sslContext.getSocketFactory();
    this.hostnameVerifier = hostnameVerifier;
  }

  @Override
  public Socket createSocket() throws IOException {
    return factory.createSocket();
  }

  @Override
  public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
      HttpParams params) throws IOException {
    SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
    if (localAddress != null || localPort > 0) {
      // Binding happens only when a local address or port was asked for; a negative port becomes
      // 0, which lets the system pick one.
      sslSocket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
    }
    sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
    sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
    // verify throws an IOException when the peer does not match host, so a mismatched socket never
    // reaches the caller.
    hostnameVerifier.verify(host, sslSocket);
    return sslSocket;
  }

  @Override
  public boolean isSecure(Socket sock) {
    return sock instanceof SSLSocket;
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
    hostnameVerifier.verify(host, sslSocket);
    return sslSocket;
  }
}
