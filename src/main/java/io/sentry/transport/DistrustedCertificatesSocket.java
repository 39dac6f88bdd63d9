/*
 * Wraps an SSLSocket so that, once the wrapped socket's handshake finishes, its peer's certificate
 * chain goes through DistrustedCertificates.check, and a refusal propagates out of startHandshake.
 * Every other override simply forwards to the delegate. Cipher suites, protocols, timeouts, client
 * mode and listeners are therefore set on the delegate, and the streams and session handed out are
 * the delegate's own.
 */
package io.sentry.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Hands each call on to the wrapped socket. After the wrapped socket's handshake, the peer's
 * certificate chain is passed to DistrustedCertificates.check.
 */
final class DistrustedCertificatesSocket extends SSLSocket {

  /**
   * Does all real I/O and TLS work. Any Socket method not overridden below runs on this wrapper's
   * own unconnected base socket, not on the delegate.
   */
  private final SSLSocket delegate;

  DistrustedCertificatesSocket(final SSLSocket delegate) {
    this.delegate = delegate;
  }

  /**
   * The order is required: getPeerCertificates only works on a completed handshake and throws
   * SSLPeerUnverifiedException before one. If check refuses the chain, its exception leaves this
   * method and the socket is not closed here.
   */
  @Override
  public void startHandshake() throws IOException {
    delegate.startHandshake();
    DistrustedCertificates.check(delegate.getSession().getPeerCertificates());
  }

  @Override
  public void connect(final SocketAddress endpoint) throws IOException {
    delegate.connect(endpoint);
  }

  @Override
  public void connect(final SocketAddress endpoint, final int timeout) throws IOException {
    // The timeout is in milliseconds, as for Socket, and zero means wait without limit.
    delegate.connect(endpoint, timeout);
  }

  @Override
  public InetAddress getInetAddress() {
    return delegate.getInetAddress();
  }

  @Override
  public int getPort() {
    return delegate.getPort();
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return delegate.getInputStream();
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    return delegate.getOutputStream();
  }

  @Override
  public void setTcpNoDelay(final boolean on) throws SocketException {
    delegate.setTcpNoDelay(on);
  }

  @Override
  public void setSoTimeout(final int timeout) throws SocketException {
    delegate.setSoTimeout(timeout);
  }

  @Override
  public int getSoTimeout() throws SocketException {
    return delegate.getSoTimeout();
  }

  /**
   * Closing the wrapper closes the delegate and with it the streams returned above.
   */
  @Override
  public void close() throws IOException {
    delegate.close();
  }

  @Override
  public boolean isConnected() {
    return delegate.isConnected();
  }

  @Override
  public boolean isClosed() {
    return delegate.isClosed();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public String[] getEnabledCipherSuites() {
    return delegate.getEnabledCipherSuites();
  }

  @Override
  public void setEnabledCipherSuites(final String[] suites) {
    delegate.setEnabledCipherSuites(suites);
  }

  @Override
  public String[] getSupportedProtocols() {
    return delegate.getSupportedProtocols();
  }

  @Override
  public String[] getEnabledProtocols() {
    return delegate.getEnabledProtocols();
  }

  @Override
  public void setEnabledProtocols(final String[] protocols) {
    delegate.setEnabledProtocols(protocols);
  }

  /**
   * This is the same session whose peer certificates startHandshake passed to check.
   */
  @Override
  public SSLSession getSession() {
    return delegate.getSession();
  }

  @Override
  public SSLParameters getSSLParameters() {
    return delegate.getSSLParameters();
  }

  @Override
  public void setSSLParameters(final SSLParameters params) {
    delegate.setSSLParameters(params);
  }

  /**
   * Listeners are registered on the delegate, so the event they receive names the delegate as its
   * socket. They may be told of a completed handshake before check has judged the chain.
   */
  @Override
  public void addHandshakeCompletedListener(final HandshakeCompletedListener listener) {
    delegate.addHandshakeCompletedListener(listener);
  }

  @Override
  public void removeHandshakeCompletedListener(final HandshakeCompletedListener listener) {
    delegate.removeHandshakeCompletedListener(listener);
  }

  /**
   * Per SSLSocket, client mode must be set before the delegate's handshake; afterwards the
   * delegate rejects the change.
   */
  @Override
  public void setUseClientMode(final boolean mode) {
    delegate.setUseClientMode(mode);
  }

  @Override
  public boolean getUseClientMode() {
    return delegate.getUseClientMode();
  }

  @Override
  public void setNeedClientAuth(final boolean need) {
    delegate.setNeedClientAuth(need);
  }

  @Override
  public boolean getNeedClientAuth() {
    return delegate.getNeedClientAuth();
  }

  @Override
  public void setWantClientAuth(final boolean want) {
    delegate.setWantClientAuth(want);
  }

  @Override
  public boolean getWantClientAuth() {
    return delegate.getWantClientAuth();
  }

  @Override
  public void setEnableSessionCreation(final boolean flag) {
    delegate.setEnableSessionCreation(flag);
  }

  @Override
  public boolean getEnableSessionCreation() {
    return delegate.getEnableSessionCreation();
  }
}
