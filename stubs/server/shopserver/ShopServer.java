// Stand-in for the grocery shop's HTTP server (the real one can't be had): serves the endpoints
// the app's API interfaces call, with in-memory state seeded from shop.json.
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Local HTTP server on 127.0.0.1 (free port). Usage:
 * <pre>
 *   ShopServer s = ShopServer.start();        // or start("path/to/shop.json")
 *   String base = s.baseUrl();               // "http://127.0.0.1:PORT/"
 *   ... s.requests() ...                      // e.g. ["POST app/config/startup"]
 *   s.stop();
 * </pre>
 * Answers are HTTP 200 with the app's envelope; only unknown paths get HTTP 404 (and a handler
 * crash HTTP 500); a kept file (see {@link #keep}) is answered with its bytes. All state access goes through this object's lock.
 */
public final class ShopServer {
    public static final String DEFAULT_DATA = "stubs/server/shop.json";

    private final JsonObject state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Request.Part> files = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    public static ShopServer start() {
        return start(DEFAULT_DATA);
    }

    public static ShopServer start(String dataPath) {
        try {
            String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
            return new ShopServer(JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException("ShopServer: cannot start with " + dataPath, e);
        }
    }

    private ShopServer(JsonObject seed) throws IOException {
        state = seed;
        Endpoints.register(this);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Requests received so far, as "METHOD path" (path without leading slash). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The live state. Hold the server's lock ({@code synchronized (server)}) or use {@link #edit}. */
    public JsonObject state() {
        return state;
    }

    /** Changes the state under the lock, e.g. {@code s.edit(st -> st.getAsJsonObject("splashAd").addProperty("enabled", true))}. */
    public synchronized void edit(Consumer<JsonObject> change) {
        change.accept(state);
    }

    /** Maps a path such as "app/config/startup" to a handler (replacing any earlier one). */
    public synchronized void route(String path, Handler handler) {
        routes.put(trimSlashes(path), handler);
    }

    /**
     * What the payment channel (its page is not rebuilt) does once the user has paid an order
     * online: the order, waiting for the channel since pay/paidOrder, is paid. False when no such
     * order waits.
     */
    public synchronized boolean payByChannel(String orderNo) {
        return Orders.payByChannel(state, orderNo);
    }

    /** The user whose token is in "Authorization: Bearer <token>", or null. */
    public synchronized JsonObject user(Request r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        String token = auth.substring("Bearer ".length()).trim();
        if (token.isEmpty() || !state.has("users")) return null;
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (token.equals(Endpoints.str(u.getAsJsonObject(), "token"))) return u.getAsJsonObject();
        }
        return null;
    }

    // ---- envelopes ----

    public static JsonObject ok(JsonElement dataInfo) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", 200000);
        o.addProperty("message", "success");
        o.add("dataInfo", dataInfo); // null / JsonNull serializes as "dataInfo":null
        return o;
    }

    public static JsonObject error(int returnCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("returnCode", returnCode);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject notLoggedIn() {
        return error(401, "not logged in");
    }

    // ---- HTTP plumbing ----

    /** Keeps a file (an upload) that GET path then answers with, as it is. */
    public synchronized void keep(String path, Request.Part file) {
        files.put(trimSlashes(path), file);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        Request.Part file = null;
        try {
            String path = trimSlashes(ex.getRequestURI().getPath());
            String method = ex.getRequestMethod();
            byte[] raw = readAll(ex.getRequestBody());
            Request req = new Request(method, path, parseForm(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(),
                    parseBody(new String(raw, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Content-Type")), raw);
            synchronized (this) {
                requests.add(method + " " + path);
                Handler h = routes.get(path);
                // a path that ends in a value (order/app/comments/v2/{orderNo}) is routed as "parent/*"
                if (h == null) h = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
                if ("GET".equals(method) && files.containsKey(path)) {
                    file = files.get(path);
                    answer = "";
                } else if (h == null) {
                    status = 404;
                    answer = error(404000, "no such path").toString();
                } else {
                    answer = h.handle(req).toString(); // serialized under the lock
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = error(500000, "stub server error: " + e).toString();
        }
        byte[] bytes = file != null ? file.data : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null && file.contentType != null ? file.contentType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** JSON object body; form-urlencoded body as an object of strings; otherwise {}. */
    static JsonObject parseBody(String raw, String contentType) {
        String text = raw.trim();
        if (text.isEmpty()) return new JsonObject();
        boolean form = contentType != null && contentType.toLowerCase().contains("x-www-form-urlencoded");
        if (!form) {
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) return e.getAsJsonObject();
                return new JsonObject();
            } catch (RuntimeException notJson) {
                if (!text.contains("=")) return new JsonObject();
            }
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> kv : parseForm(text).entrySet()) o.addProperty(kv.getKey(), kv.getValue());
        return o;
    }

    /** "a=1&b=x%20y" -> {a:1, b:"x y"}; the last value wins. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String trimSlashes(String p) {
        int a = 0, b = p.length();
        while (a < b && p.charAt(a) == '/') a++;
        while (b > a && p.charAt(b - 1) == '/') b--;
        return p.substring(a, b);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }
}
