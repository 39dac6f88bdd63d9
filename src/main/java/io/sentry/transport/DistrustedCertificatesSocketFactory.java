/*
 * Wraps another SSLSocketFactory so that each socket it creates is returned inside a
 * DistrustedCertificatesSocket when it is an SSLSocket, while cipher suite queries go straight to
 * the delegate. Every createSocket overload asks the delegate first and then passes the result
 * through the static wrap helper. The layered overload also sets the SNI hostname by reflection,
 * but only on Android below API level 23, a choice made once when the class loads.
 */
package io.sentry.transport;

import io.sentry.util.Platform;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class DistrustedCertificatesSocketFactory extends SSLSocketFactory {

  /**
   * Platform.isAndroid() is checked first, so androidSdkInt is never called off Android; on
   * Android, SDK 22 gives true and SDK 23 or higher gives false.
   */
  private static final boolean ENABLE_SNI_BY_REFLECTION =
      Platform.isAndroid() && androidSdkInt() < 23;

  private final SSLSocketFactory delegate;

  DistrustedCertificatesSocketFactory(final SSLSocketFactory delegate) {
    this.delegate = delegate;
  }

  /**
   * Reads Build.VERSION.SDK_INT by reflection, so this class loads without Android classes on the
   * classpath. If the class or field is missing it returns Integer.MAX_VALUE, which makes any
   * below-23 test false.
   */
  private static int androidSdkInt() {
    try {
      final Class<?> buildClass = Class.forName("android.os.Build$VERSION");
      final Field sdkIntField = buildClass.getField("SDK_INT");
      return sdkIntField.getInt(null);
    } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException ignored) {
      // use max int
    }
    return Integer.MAX_VALUE;
  }

  /**
   * Any failure to find or invoke the method is ignored, so a socket without setHostname is left
   * unchanged and creation continues without SNI being set here.
   */
  private static void setHostname(final Socket socket, final String host) {
    try {
      // sets the SNI hostname on socket implementations that expose setHostname
      final Class<?> socketClass = socket.getClass();
      final Method method = socketClass.getMethod("setHostname", String.class);
      method.invoke(socket, host);
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
    }
  }

  /**
   * Sockets that are not an SSLSocket are returned as they are, so only TLS sockets get the
   * wrapper.
   */
  private static Socket wrap(final Socket socket) {
    if (socket instanceof SSLSocket) {
      return new DistrustedCertificatesSocket((SSLSocket) socket);
    } else {
      return socket;
    }
  }

  @Override
  public Socket createSocket() throws IOException {
    return wrap(delegate.createSocket());
  }

  @Override
  public Socket createSocket(final String host, final int port) throws IOException {
    return wrap(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(
      final String host,
      final int port,
      final InetAddress localAddress,
      final int localPort)
      throws IOException {
    return wrap(delegate.createSocket(host, port, localAddress, localPort));
  }

  @Override
  public Socket createSocket(final InetAddress address, final int port) throws IOException {
    return wrap(delegate.createSocket(address, port));
  }

  @Override
  public Socket createSocket(
      final InetAddress address,
      final int port,
      final InetAddress localAddress,
      final int localPort)
      throws IOException {
    return wrap(delegate.createSocket(address, port, localAddress, localPort));
  }

  @Override
  public Socket createSocket(
      final Socket socket, final String host, final int port, final boolean autoClose)
      throws IOException {
    // The hostname is set on the socket the delegate returns, before wrapping, so the reflective
    // lookup sees the delegate's own socket class rather than the wrapper.
    final Socket wrappedSocket = delegate.createSocket(socket, host, port, autoClose);
    if (ENABLE_SNI_BY_REFLECTION) {
      setHostname(wrappedSocket, host);
    }
    return wrap(wrappedSocket);
  }

  @Override
  public String[] getDefaultCipherSuites() {
    // Cipher suite lists come unchanged from the delegate; wrapping affects only the sockets that
    // are created.
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }
}
