package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in content server for the tests and the start; it is not part of the app.
 * Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, through Conscrypt when Robolectric has
 * installed it) and serves what it holds in {@code stubs/server/content/<host>/<path>}; the hosts
 * file {@code stubs/server/hosts} points every host the app names at 127.0.0.1.
 * A request whose path is a folder is answered by the file in it named after the request's first
 * query value (e.g. counts keyed by page). Answers that depend on input are computed by the
 * {@link Route}s in {@link Routes}.
 */
public final class StandInServer {

    /** A computed answer; returns null when the request is not its own. */
    public interface Route {
        Answer answer(Request request) throws IOException;
    }

    public static final class Request {
        public final String method, host, path, body;
        public final Map<String, String> query;
        public final String authorization;

        Request(String method, String host, String path, Map<String, String> query, String body, String authorization) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.authorization = authorization;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    public static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer text(int status, String contentType, String body) {
            return new Answer(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    public final File content;
    /** Every request received, in order ("METHOD host/path?query"). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** What the server now serves in place of a held file, by "host/path": news as it changes. */
    public final Map<String, byte[]> changed = new ConcurrentHashMap<>();
    private final List<Route> routes;
    private HttpServer http;
    private HttpsServer https;

    public StandInServer(File content) {
        this.content = content;
        this.routes = Routes.all(content);
    }

    private static StandInServer shared;
    private boolean listening;

    /**
     * The server on the content folder given by -Dstandin.content (default stubs/server/content),
     * listening: started on first use and kept for the whole run.
     */
    public static synchronized StandInServer shared() {
        try {
            if (shared == null) {
                shared = new StandInServer(new File(System.getProperty("standin.content", "stubs/server/content")));
            }
            if (!shared.listening) {
                shared.listen();
            }
            return shared;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server cannot start", e);
        }
    }

    public void listen() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        http.createContext("/", handler);
        http.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.start();
        listening = true;
    }

    /** Stops listening, as a server that is down; shared() starts it again. */
    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        listening = false;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("Authorization"));
            requests.add(request.toString());
            Answer answer = null;
            for (Route route : routes) {
                answer = route.answer(request);
                if (answer != null) {
                    break;
                }
            }
            if (answer == null) {
                answer = file(request);
            }
            exchange.getResponseHeaders().add("Content-Type", answer.contentType);
            // news change at any time: an answer stays fresh for one second
            exchange.getResponseHeaders().add("Expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(1)));
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            if (answer.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** The held file for the request, or 404. */
    Answer file(Request request) throws IOException {
        byte[] change = changed.get(request.host + request.path);
        if (change != null) {
            return new Answer(200, contentType(request.path), change);
        }
        File file = new File(new File(content, request.host), request.path);
        if (file.isDirectory() && !request.query.isEmpty()) {
            file = new File(file, request.query.values().iterator().next() + ".json");
        }
        if (!file.isFile() || !file.getCanonicalPath().startsWith(content.getCanonicalPath())) {
            return Answer.text(404, "text/plain", "not found");
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (request.query.containsKey("max") && file.getName().endsWith(".xml")) {
            body = firstEntries(new String(body, StandardCharsets.UTF_8), Integer.parseInt(request.query.get("max"))).getBytes(StandardCharsets.UTF_8);
        }
        return new Answer(200, contentType(file.getName()), body);
    }

    /** The feed with its first entries (Atom) or items (RSS) only, as many as asked: the publisher's server caps them. */
    static String firstEntries(String feed, int max) {
        Matcher entry = Pattern.compile("<(entry|item)[\\s>].*?</\\1>", Pattern.DOTALL).matcher(feed);
        StringBuffer kept = new StringBuffer();
        for (int n = 0; entry.find(); n++) {
            entry.appendReplacement(kept, n < max ? "$0" : "");
        }
        entry.appendTail(kept);
        return kept.toString();
    }

    static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".xml") || name.endsWith(".php")) {
            return "text/xml; charset=utf-8";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "text/html; charset=utf-8";
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
