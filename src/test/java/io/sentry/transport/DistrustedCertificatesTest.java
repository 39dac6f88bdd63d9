/*
 * Generates a throwaway PKCS12 keystore with the JDK keytool once before the tests, and both tests
 * read it through the shared static keys. DistrustedCertificates is tested two ways: directly, by
 * passing single certificates to check, and end to end, by fetching through an HttpsURLConnection
 * from a loopback HttpsServer. Each call to responseCodeFrom builds its own server and client
 * contexts, starts a fresh server, and stops it in a finally block.
 */
package io.sentry.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DistrustedCertificatesTest {

  /**
   * Used as both store and key password, so it must match the -storepass that keytool is given.
   */
  private static final char[] PASSWORD = "changeit".toCharArray();

  @ClassRule public static final TemporaryFolder folder = new TemporaryFolder();

  private static KeyStore keys;

  /** An unlisted root issues a listed CA and the "served" leaf; the listed CA issues "refused". */
  @BeforeClass
  public static void makeCertificates() throws Exception {
    // All four entries share one file. Each -signer must name an alias already stored, so root
    // comes before listed, and listed before refused.
    final File store = new File(folder.getRoot(), "keys.p12");
    // bc:c marks the certificate as a CA, so PKIX path validation accepts it as an issuer.
    keytool(store, "root", "CN=Test Root", "-ext", "bc:c");
    keytool(store, "listed", "CN=EM DV TLS CA - G3B, O=eMudhra BV, C=NL", "-ext", "bc:c",
        "-signer", "root");
    keytool(store, "refused", "CN=localhost", "-ext", "san=dns:localhost", "-signer", "listed");
    // Signed by root directly, so this chain contains no certificate with the listed name.
    keytool(store, "served", "CN=localhost", "-ext", "san=dns:localhost", "-signer", "root");
    keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store)) {
      keys.load(in, PASSWORD);
    }
  }

  private static void keytool(final File store, final String alias, final String name,
      final String... options) throws Exception {
    // Certificates stay valid for two days from generation, enough for one run.
    final String[] base = {System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-keystore", store.getPath(), "-storepass", "changeit", "-keyalg", "RSA", "-validity", "2",
        "-alias", alias, "-dname", name};
    final String[] command = new String[base.length + options.length];
    System.arraycopy(base, 0, command, 0, base.length);
    System.arraycopy(options, 0, command, base.length, options.length);
    // A nonzero keytool exit fails setup; inheritIO puts keytool's output into the test log.
    assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
  }

  @Test
  public void wrappedFactoryRefusesServerIssuedByListedCaAndServesOthers() throws Exception {
    // The refused chain validates against the trusted root, so the refusal can only come from the
    // wrapped factory; served then succeeds on a new server.
    assertThrows(SSLPeerUnverifiedException.class, () -> responseCodeFrom("refused"));
    assertEquals(200, responseCodeFrom("served"));
  }

  @Test
  public void checkRefusesListedIssuerOrSubjectAndPassesEmptyChain() throws Exception {
    // The refused certificate has the listed name as its issuer, while the listed certificate has
    // it as its subject under root. The test expects check to refuse both.
    final Certificate issuedByListed = keys.getCertificate("refused");
    final Certificate listedIssuedByRoot = keys.getCertificate("listed");
    assertThrows(SSLPeerUnverifiedException.class,
        () -> DistrustedCertificates.check(new Certificate[] {issuedByListed}));
    assertThrows(SSLPeerUnverifiedException.class,
        () -> DistrustedCertificates.check(new Certificate[] {listedIssuedByRoot}));
    // An empty chain must return without throwing.
    DistrustedCertificates.check(new Certificate[0]);
  }

  /** Serves over loopback with the alias's chain; the client trusts only the root. */
  private static int responseCodeFrom(final String alias) throws Exception {
    final KeyStore serverKeys = KeyStore.getInstance("PKCS12");
    serverKeys.load(null, null);
    // The server store holds only this alias's key and the chain keytool recorded, so the
    // handshake presents that chain.
    serverKeys.setKeyEntry(alias, keys.getKey(alias, PASSWORD), PASSWORD,
        keys.getCertificateChain(alias));
    final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
    keyManagers.init(serverKeys, PASSWORD);
    final SSLContext serverContext = SSLContext.getInstance("TLS");
    serverContext.init(keyManagers.getKeyManagers(), null, null);

    final KeyStore trusted = KeyStore.getInstance("PKCS12");
    trusted.load(null, null);
    // The client trusts only root, so both chains pass PKIX, and the only difference between them
    // is the distrust check.
    trusted.setCertificateEntry("root", keys.getCertificate("root"));
    final TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
    trustManagers.init(trusted);
    final SSLContext clientContext = SSLContext.getInstance("TLS");
    clientContext.init(null, trustManagers.getTrustManagers(), null);

    // Port 0 picks a free port, and a backlog of 0 takes the system default.
    final HttpsServer server =
        HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
    server.createContext("/", exchange -> {
      // A length of -1 sends no body; 200 is the code the served case asserts.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    server.start();
    try {
      final HttpsURLConnection connection = (HttpsURLConnection)
          new URL("https://localhost:" + server.getAddress().getPort() + "/").openConnection();
      connection.setSSLSocketFactory(DistrustedCertificates.wrap(clientContext.getSocketFactory()));
      try {
        // This call connects and runs the handshake, so a refusal from check surfaces here as the
        // exception.
        return connection.getResponseCode();
      } finally {
        connection.disconnect();
      }
    } finally {
      // Runs even after a failure and stops at once, so each call leaves no server behind.
      server.stop(0);
    }
  }
}
