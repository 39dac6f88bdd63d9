/*
 * Rejects TLS certificate chains that involve any of a fixed set of certificate authorities, and
 * offers a wrapper that routes socket creation through DistrustedCertificatesSocketFactory. check
 * walks a peer chain and throws on the first certificate that isDistrusted flags. The set is built
 * once when the class loads, and no shown code changes it afterwards.
 */
package io.sentry.transport;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.security.auth.x500.X500Principal;

public final class DistrustedCertificates {

  /**
   * Matching relies on X500Principal equality, so a certificate's name must carry the same
   * attributes and values as an entry here; the HashSet gives a constant-time lookup per name.
   */
  private static final Set<X500Principal> DISTRUSTED_CAS =
      new HashSet<>(
          Arrays.asList(
              new X500Principal("CN=EM DV TLS CA - G3B, O=eMudhra BV, C=NL"),
              new X500Principal("CN=EM EV TLS CA - G3B, O=eMudhra BV, C=NL"),
              new X500Principal("CN=EM OV TLS CA - G3B, O=eMudhra BV, C=NL"),
              new X500Principal("CN=EM OV CS CA - G3B, O=eMudhra BV, C=NL"),
              new X500Principal("CN=EM DV TLS CA - G3C, O=eMudhra Inc, C=US"),
              new X500Principal("CN=EM EV TLS CA - G3C, O=eMudhra Inc, C=US"),
              new X500Principal("CN=EM OV TLS CA - G3C, O=eMudhra Inc, C=US"),
              new X500Principal("CN=EM OV CS CA - G3C, O=eMudhra Inc, C=US")));

  private DistrustedCertificates() {}

  /**
   * Scans the certificates in order and stops at the first distrusted one. Entries that are not
   * X509Certificate are skipped, an empty chain passes, and a null array fails with a
   * NullPointerException from the loop.
   */
  static void check(Certificate[] chain) throws SSLPeerUnverifiedException {
    for (final Certificate certificate : chain) {
      if (certificate instanceof X509Certificate && isDistrusted((X509Certificate) certificate)) {
        throw new SSLPeerUnverifiedException(
            "The server's certificate chain contains a distrusted certificate.");
      }
    }
  }

  /**
   * Checking the issuer flags any certificate signed by a listed CA, while checking the subject
   * flags the listed CA certificate itself when the chain includes it.
   */
  private static boolean isDistrusted(final X509Certificate certificate) {
    return DISTRUSTED_CAS.contains(certificate.getIssuerX500Principal())
        || DISTRUSTED_CAS.contains(certificate.getSubjectX500Principal());
  }

  /**
   * Returns a new wrapper around the given factory; the factory passed in is left as it is and can
   * still be used directly.
   */
  public static SSLSocketFactory wrap(final SSLSocketFactory sslSocketFactory) {
    return new DistrustedCertificatesSocketFactory(sslSocketFactory);
  }
}
