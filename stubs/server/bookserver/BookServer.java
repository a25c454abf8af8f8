// Stand-in for the book server (test source): a small HTTP server on loopback, state in memory.
package bookserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The book server the app talks to. Each path is the app's service method name
 * ("/user_fansList?format=json&page=1"); the answer is Base JSON computed from the state and the
 * request. The user is told by the "token" request header. Also serves /img/NAME.png (files in
 * stubs/server) and /page/NAME (pages in the state; /page/bookID from the book). Anything else answers 404.
 *
 * <pre>
 * BookServer server = BookServer.start();   // 127.0.0.1, free port, state from seed.json
 * server.baseUrl();                          // "http://127.0.0.1:PORT/"
 * server.state().users ...                   // what the server now holds
 * server.stop();
 * </pre>
 */
public final class BookServer {

    /** An endpoint: computes the answer from the request and the state; user is null if logged out. */
    public interface Handler {
        Reply handle(Req req, ServerState.User user) throws Exception;
    }

    /** Where seed.json and the served files are: the project's stubs/server (Maven runs in the root). */
    public static final Path DIR = Paths.get(System.getProperty("bookserver.dir", "stubs/server"));

    private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final ServerState state;
    private final Map<String, Handler> routes = new HashMap<>();
    /** Paths that answer HTTP 500, as a server in trouble does (see fail). */
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private String baseUrl;

    private BookServer(ServerState state) {
        this.state = state;
        ConfigEndpoints.register(this);
        UserEndpoints.register(this);
        ReaderEndpoints.register(this);
        PayEndpoints.register(this);
        StoreEndpoints.register(this);
        SocialEndpoints.register(this);
        TaskEndpoints.register(this);
        ShelfEndpoints.register(this);
        DetailEndpoints.register(this);
        ProfileEndpoints.register(this);
    }

    /** Starts on 127.0.0.1 with a free port, state seeded from stubs/server/seed.json. */
    public static BookServer start() {
        try {
            return start(ServerState.load(DIR.resolve("seed.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on 127.0.0.1 with a free port over the given state. */
    public static BookServer start(ServerState state) {
        BookServer s = new BookServer(state);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::dispatch);
        s.http.start();
        s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        return s;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The live state. Requests run while holding its monitor. */
    public ServerState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds an endpoint open to everyone (user is null when the token is missing or unknown). */
    public void route(String name, Handler h) {
        routes.put(name, h);
    }

    /** Adds an endpoint for a logged-in user; without a known token it answers NOLOGIN (401). */
    public void userRoute(String name, Handler h) {
        routes.put(name, (req, user) -> user == null ? Reply.noLogin() : h.handle(req, user));
    }

    /** Makes the named path answer HTTP 500 until heal() is called. */
    public void fail(String name) {
        failing.add(name);
    }

    /** Every path answers again. */
    public void heal() {
        failing.clear();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveFile(ex, path.substring(5));
                return;
            }
            if (path.startsWith("/file/")) {
                serveUpload(ex, path.substring(6));
                return;
            }
            if (path.startsWith("/page/")) {
                servePage(ex, path.substring(6));
                return;
            }
            String name = path.replaceAll("^/+|/+$", "");
            Handler h = routes.get(name);
            if (failing.contains(name)) {
                send(ex, 500, "text/plain; charset=utf-8", "500 Internal Server Error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (h == null) {
                send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Req req = new Req(ex.getRequestMethod(), name, params, ex.getRequestHeaders(), body, type, baseUrl);
            Reply reply;
            synchronized (state) {
                state.lastHeaders = ex.getRequestHeaders();
                reply = h.handle(req, state.userByToken(req.header("token")));
            }
            req.responseHeaders.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            send(ex, 200, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static String toJson(Reply r) {
        JsonObject o = new JsonObject();
        o.addProperty("code", r.code);
        o.addProperty("message", r.message == null ? "" : r.message);
        o.add("data", r.data == null ? JsonNull.INSTANCE
                : r.data instanceof JsonElement ? (JsonElement) r.data : OUT.toJsonTree(r.data));
        r.extra.forEach((k, v) -> o.add(k, v == null ? JsonNull.INSTANCE : OUT.toJsonTree(v)));
        return OUT.toJson(o);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path f = DIR.resolve(name);
        if (!name.matches("[A-Za-z0-9_.-]+\\.png") || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(f));
    }

    /** /file/NAME: an uploaded file (state.uploads) by its name. */
    private void serveUpload(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        synchronized (state) {
            for (ServerState.Upload u : state.uploads) {
                if (u.name.equals(name)) bytes = u.bytes;
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private void servePage(HttpExchange ex, String name) throws IOException {
        ServerState.Page p;
        synchronized (state) {
            p = state.pages.get(name);
            ServerState.Book b = p == null && name.matches("book\\d+") ? state.bookById(Integer.parseInt(name.substring(4))) : null;
            if (b != null) {
                p = new ServerState.Page();
                p.title = b.book_name;
                p.text = b.book_intro;
            }
        }
        if (p == null) {
            send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(p.title)
                + "</title></head><body><h1>" + esc(p.title) + "</h1><p>" + esc(p.text) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** a=1&b=x%20y into the map; the first value of a name wins over later ones. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }
}
