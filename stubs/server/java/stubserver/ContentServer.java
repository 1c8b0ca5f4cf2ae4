// Stand-in for the content delivery, configuration and logging servers the app talks to (the real
// ones can't be had). Serves the sample publication from the files under data/ (the contents of an
// article with product ids only against a contents token that an entitlement ticket earned), hands
// /ent/ and /amas/ to EntitlementHandler and AmasHandler, and records every request for tests.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * HTTP server on 127.0.0.1:18080. A URL path maps to a file below the data folder: query strings
 * and ";version=…" matrix parameters are ignored, and an entity is the file with ".json" added.
 * Entity responses carry the versioned content type, the edge-auth headers and a Date header, and
 * a view its layout embedded; GET and HEAD are answered, other methods are recorded and answered 204.
 * <p>
 * An article whose entity names product ids is protected: its entity answer carries a
 * "contents"-scoped token only to a request whose {@code x-dps-ticket} is an entitlement ticket for
 * one of those ids (or that sends the contents token already handed out), and a "metadata"-scoped
 * one otherwise; the files below the article's path are refused (403) without its contents token.
 * The data folder is {@code stubs/server/data} below the working directory, or the system property
 * {@code stubserver.data}.
 */
public final class ContentServer {

    public static final int PORT = 18080;

    /**
     * One request as received.
     */
    public static final class Recorded {
        public final String method;
        /** Path and query, e.g. "/eds/publication/demo?deviceSegment=phone_android". */
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Recorded(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                    return entry.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    private final HttpServer _server;
    private final File _dataDir;
    private final ObjectMapper _mapper = new ObjectMapper();
    private final List<Recorded> _requests = Collections.synchronizedList(new ArrayList<Recorded>());

    private ContentServer(File dataDir) throws IOException {
        _dataDir = dataDir;
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        _server.createContext("/", new Recorder(new FileHandler()));
        _server.createContext("/ent/", new Recorder(new EntitlementHandler(dataDir)));
        _server.createContext("/amas/", new Recorder(new AmasHandler(dataDir)));
        _server.setExecutor(Executors.newCachedThreadPool());
    }

    public static ContentServer start() {
        try {
            ContentServer server = new ContentServer(new File(System.getProperty("stubserver.data", "stubs/server/data")).getAbsoluteFile());
            server._server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the content server on port " + PORT, e);
        }
    }

    public void stop() {
        _server.stop(0);
        ((java.util.concurrent.ExecutorService) _server.getExecutor()).shutdownNow();
    }

    public List<Recorded> requests() {
        synchronized (_requests) {
            return new ArrayList<>(_requests);
        }
    }

    /**
     * Records the request (with its body, read here and handed on) before the real handler runs.
     */
    private final class Recorder implements HttpHandler {
        private final HttpHandler _handler;

        Recorder(HttpHandler handler) {
            _handler = handler;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            final byte[] body = readAll(exchange.getRequestBody());
            _requests.add(new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    new LinkedHashMap<>(exchange.getRequestHeaders()), body));
            exchange.setStreams(new java.io.ByteArrayInputStream(body), null);
            try {
                _handler.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
            } finally {
                exchange.close();
            }
        }
    }

    /**
     * The delivery, configuration and logging paths.
     */
    private final class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll(";[^/]*", "");
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                exchange.sendResponseHeaders(204, -1);
                return;
            }
            if (path.contains("..")) {
                send(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            if (path.matches("/eds/publication/[^/]+/logo")) {
                // The preflight project logo: a redirect whose Location carries an edge auth token.
                exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + PORT + "/eds/images/logo.png?edgeAuthToken=stub-token");
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            File file = new File(_dataDir, path);
            String mime = entityMimeType(path);
            // "", "eds", "publication", {p}, "article", {name}[, its files]: an article with product
            // ids answers its contents only to the token that an entitlement ticket earned.
            String[] s = path.split("/");
            String article = s.length >= 6 && "eds".equals(s[1]) && "publication".equals(s[2]) && "article".equals(s[4]) ? s[5] : null;
            List<String> productIds = article != null ? articleProductIds(s[3], article) : Collections.<String>emptyList();
            String contentsToken = "stub-contents-token:" + article;
            boolean holdsContents = productIds.isEmpty() || contentsToken.equals(exchange.getRequestHeaders().getFirst("x-dps-edgeauth-token"));
            if (mime != null && new File(_dataDir, path + ".json").isFile()) {
                file = new File(_dataDir, path + ".json");
                String token = "stub-token";
                String scope = path.contains("/article/") ? "contents" : "metadata";
                if (s.length == 6 && !productIds.isEmpty()) {
                    boolean entitled = holdsContents || productIds.contains(entitledProduct(exchange.getRequestHeaders().getFirst("x-dps-ticket")));
                    token = entitled ? contentsToken : token;
                    scope = entitled ? "contents" : "metadata";
                }
                String now = httpDate(System.currentTimeMillis());
                exchange.getResponseHeaders().set("Date", now);
                exchange.getResponseHeaders().set("x-dps-edgeauth-token", token);
                exchange.getResponseHeaders().set("x-dps-edgeauth-expires-at", Long.toString(System.currentTimeMillis() / 1000 + 86400));
                exchange.getResponseHeaders().set("x-dps-edgeauth-scope", scope);
            } else if (article != null && s.length > 6 && !holdsContents) {
                send(exchange, 403, "text/plain", ("Not entitled: " + path).getBytes("UTF-8"));
                return;
            } else if (file.isFile()) {
                mime = path.startsWith("/config/") ? "application/xml" : fileMimeType(path);
                exchange.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
                exchange.getResponseHeaders().set("Last-Modified", httpDate(file.lastModified()));
            } else {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes("UTF-8"));
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (mime != null && mime.startsWith("application/vnd.adobe.view+json")) {
                bytes = embedLayout(bytes);
            }
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Type", mime);
                exchange.sendResponseHeaders(200, -1);
            } else {
                send(exchange, 200, mime, bytes);
            }
        }
    }

    /**
     * The product ids that the article's entity file names; none for an article without one.
     */
    private List<String> articleProductIds(String publication, String article) throws IOException {
        File entity = new File(_dataDir, "eds/publication/" + publication + "/article/" + article + ".json");
        List<String> ids = new ArrayList<>();
        if (entity.isFile()) {
            for (JsonNode id : _mapper.readTree(entity).path("productIds")) {
                ids.add(id.asText());
            }
        }
        return ids;
    }

    /**
     * The product that a request's ticket header (Base64 of the ticket) entitles, as
     * EntitlementHandler writes an entitlement's access ticket ("entitled:" and the product id); null
     * for none, the project access ticket or no header.
     */
    static String entitledProduct(String ticketHeader) {
        if (ticketHeader == null) {
            return null;
        }
        try {
            String ticket = new String(Base64.getDecoder().decode(ticketHeader), StandardCharsets.UTF_8);
            return ticket.startsWith("entitled:") ? ticket.substring("entitled:".length()) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A view comes with its layout embedded (the entity its "layout" link names), as the delivery
     * service embeds it: the app sets a collection's layout from it before it adds the elements.
     */
    private byte[] embedLayout(byte[] view) throws IOException {
        ObjectNode node = (ObjectNode) _mapper.readTree(view);
        JsonNode link = node.path("_links").path("layout").path("href");
        File layout = new File(_dataDir, "eds" + link.asText() + ".json");
        if (node.has("layout") || !link.isTextual() || !layout.isFile()) {
            return view;
        }
        node.set("layout", _mapper.readTree(layout));
        return _mapper.writeValueAsBytes(node);
    }

    /**
     * The versioned content type of an entity path below /eds, or null for a plain file.
     */
    static String entityMimeType(String path) {
        String[] s = path.split("/");
        // "", "eds", "publication", {p}, {type}, {name}, [elements|productIds]
        if (s.length < 4 || !"eds".equals(s[1]) || !"publication".equals(s[2])) {
            return null;
        }
        if (s.length == 4) {
            return "application/vnd.adobe.publication+json; version=1";
        }
        if (s.length == 5 && "search".equals(s[4])) {
            return "application/vnd.adobe.search+json; version=2";
        }
        if (s.length == 7 && "elements".equals(s[6])) {
            return "application/vnd.adobe.viewelements+json; version=2";
        }
        if (s.length == 7 && "productIds".equals(s[6])) {
            return "application/vnd.adobe.productids+json; version=1";
        }
        if (s.length != 6) {
            return null;
        }
        switch (s[4].toLowerCase(Locale.US)) {
            case "view": return "application/vnd.adobe.view+json; version=2";
            case "layout": return "application/vnd.adobe.layout+json; version=1";
            case "article": return "application/vnd.adobe.article+json; version=2";
            case "banner": return "application/vnd.adobe.banner+json; version=1";
            case "dynamicbanner": return "application/vnd.adobe.dynamicbanner+json; version=1";
            case "cardtemplate": return "application/vnd.adobe.cardtemplate+json; version=1";
            default: return null;
        }
    }

    static String fileMimeType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "xml": return "application/xml";
            case "json": return "application/json";
            case "html": return "text/html";
            case "css": return "text/css";
            case "js": return "application/javascript";
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int code, String mime, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", mime);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
