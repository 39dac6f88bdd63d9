import io.sentry.transport.DistrustedCertificates;
import java.net.URL;
import javax.net.ssl.HttpsURLConnection;

/** Opens the https URL given as the first argument and prints the response code or the refusal. */
public class FetchWithDistrust {
  public static void main(final String[] args) throws Exception {
    final HttpsURLConnection connection = (HttpsURLConnection) new URL(args[0]).openConnection();
    connection.setSSLSocketFactory(
        DistrustedCertificates.wrap(HttpsURLConnection.getDefaultSSLSocketFactory()));
    try {
      System.out.println(connection.getResponseCode());
    } catch (Exception e) {
      System.out.println(e);
    } finally {
      connection.disconnect();
    }
  }
}
