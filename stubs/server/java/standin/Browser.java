package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What a browser would do with the pages the app's WebViews load, for the tests (not part of the
 * app): under Robolectric a WebView neither fetches nor runs a page, so a test fetches it here and
 * then drives the app's WebViewClient the way the page would.
 */
public final class Browser {

    private Browser() {
    }

    /** The page at the URL; throws on an error status. */
    public static String get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /** The answer to a form posted to the URL ("name=value&..." already encoded). */
    public static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(StandInServer.readAll(in), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
