// STAND-IN for the app's web services, not the real service: a local test server that answers
// the app's calls from the store in store.json (see the class comment below).

package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's web services. This is not the real service: it is a small local
 * server that answers the app's calls from a store loaded from a data file (store.json), so the app
 * can run and be tested here. Each answer is computed from the request and the store, and what a
 * request changes (a new user, a device registration, survey answers, ...) changes the store.
 *
 * It listens on 127.0.0.1 on a port of its own choosing. The app reaches it through the address
 * setting of utils.Utils (system property combustible.server = the address that start() returns).
 *
 * Dispatch, after repeated slashes in the path are folded into one:
 * <ul>
 * <li>the PHP web service: a path ending in its script (ws*.php), form POST, the field "tag" picks
 * the method;</li>
 * <li>the site's ASP.NET page methods: a path ".../page.aspx/Method", JSON POST, picked by the
 * method name; the answer is wrapped in {"d": ...} (a method registered with pageRaw writes it whole);</li>
 * <li>the ASMX web service: ".../service.asmx/Method", form POST, picked by the method name;</li>
 * <li>the REST api: ".../api/v1/Resource", picked by the HTTP method and the resource path;</li>
 * <li>plain GETs of a page, picked by the whole path (the report e-mail).</li>
 * </ul>
 */
public class StandInServer {

    /** A PHP web-service method (form fields in, JSON out). */
    public interface PhpMethod {
        JsonElement answer(Request request) throws Refusal;
    }

    /** An ASP.NET page method (JSON body in, the value of "d" out). */
    public interface PageMethod {
        JsonElement answer(Request request) throws Refusal;
    }

    /** Any other handler (ASMX, REST): writes the whole answer. */
    public interface RawMethod {
        Answer answer(Request request) throws Refusal;
    }

    /** Thrown by a handler whose request cannot be served (answered with the status given). */
    public static class Refusal extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        public Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A whole answer: status, content type and body. */
    public static class Answer {

        final int status;
        final String contentType;
        final String body;

        public Answer(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(int status, JsonElement body) {
            return new Answer(status, "application/json; charset=utf-8", Store.GSON.toJson(body));
        }
    }

    /** A request as the handlers see it. */
    public static class Request {
        public final String method;
        /** The path with repeated slashes folded. */
        public final String path;
        public final Map<String, String> query;
        /** Form fields of a form POST (also holds the query fields). */
        public final Map<String, String> form;
        /** The parsed body of a JSON POST, else null. */
        public final JsonElement json;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                JsonElement json, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.json = json;
            this.headers = headers;
        }

        /** A form field, "" when it is missing. */
        public String field(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }

        /** The JSON body as an object (an empty one when the body is not an object). */
        public JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        /**
         * The fields of a body of the form {"parameters":[{"key":k,"value":v},...]}, in order;
         * a key that comes twice keeps its last value.
         */
        public Map<String, String> parameters() {
            Map<String, String> map = new LinkedHashMap<>();
            JsonObject body = body();
            if (body.has("parameters") && body.get("parameters").isJsonArray()) {
                for (JsonElement element : body.getAsJsonArray("parameters")) {
                    if (!element.isJsonObject()) {
                        continue;
                    }
                    JsonObject pair = element.getAsJsonObject();
                    String key = Json.text(pair, "key");
                    if (!key.isEmpty()) {
                        map.put(key, Json.text(pair, "value"));
                    }
                }
            }
            return map;
        }

        /** A header, case-insensitive; null when it is missing. */
        public String header(String name) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    private static final Pattern PHP = Pattern.compile(".*/(ws\\w*\\.php)$");
    private static final Pattern PAGE = Pattern.compile(".*/(\\w+\\.aspx)/(\\w+)$");
    private static final Pattern ASMX = Pattern.compile(".*/(\\w+\\.asmx)/(\\w+)$");
    private static final Pattern REST = Pattern.compile(".*/api/v1/(.+?)/?$");

    private final Store store;
    private final Map<String, PhpMethod> phpMethods = new HashMap<>();
    private final Map<String, PageMethod> pageMethods = new HashMap<>();
    private final Map<String, RawMethod> rawPageMethods = new HashMap<>();
    private final Map<String, RawMethod> asmxMethods = new HashMap<>();
    private final Map<String, RawMethod> restMethods = new HashMap<>();
    private final Map<String, RawMethod> getMethods = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private String baseAddress;

    /** A server on the data file found as {@link Store#loadDefault()} says. */
    public StandInServer() throws IOException {
        this(Store.loadDefault());
    }

    /** A server on the given store. */
    public StandInServer(Store store) {
        this.store = store;
        new UserService(this).register();
        new SiteService(this).register();
        new CardService(this).register();
        new PromotionService(this).register();
        new TrackingService(this).register();
        new UnitService(this).register();
        new PaymentService(this).register();
        new SettingsService(this).register();
        new ManagementService(this).register();
    }

    /** Starts the server on 127.0.0.1 and a free port; returns its base address, e.g. "http://127.0.0.1:40123". */
    public synchronized String start() throws IOException {
        if (server != null) {
            return baseAddress;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        baseAddress = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseAddress;
    }

    /** Stops the server. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The base address while the server runs (null before start()). */
    public synchronized String baseAddress() {
        return baseAddress;
    }

    /** The store behind the answers (to look at what requests changed). */
    public Store store() {
        return store;
    }

    // ---------------------------------------------------------------- registration of handlers

    /** Registers the method of a PHP script for one tag, e.g. ("wsUser.php", "getLogin"). */
    void php(String script, String tag, PhpMethod method) {
        phpMethods.put(script + "#" + tag, method);
    }

    /** Registers a page method by its name, e.g. "getFormatInformation". */
    void page(String name, PageMethod method) {
        pageMethods.put(name, method);
    }

    /** Registers a page method that writes its whole answer (no "d" around it). */
    void pageRaw(String name, RawMethod method) {
        rawPageMethods.put(name, method);
    }

    /** Registers an ASMX method by its name. */
    void asmx(String name, RawMethod method) {
        asmxMethods.put(name, method);
    }

    /** Registers a REST method, e.g. ("GET", "Unit"). */
    void rest(String httpMethod, String resource, RawMethod method) {
        restMethods.put(httpMethod.toUpperCase() + " " + resource, method);
    }

    /** Registers a plain GET of a path, e.g. "/reports/report.aspx". */
    void get(String path, RawMethod method) {
        getMethods.put(path, method);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = dispatch(exchange);
        } catch (Refusal refusal) {
            JsonObject body = new JsonObject();
            body.addProperty("message", refusal.getMessage());
            answer = Answer.json(refusal.status, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject body = new JsonObject();
            body.addProperty("message", "Stand-in server error: " + e);
            answer = Answer.json(500, body);
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer dispatch(HttpExchange exchange) throws IOException, Refusal {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = foldSlashes(rawPath(exchange.getRequestURI()));
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] raw = readAll(exchange.getRequestBody());
        String text = new String(raw, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = contentType == null ? "" : contentType.toLowerCase();

        Map<String, String> form = new LinkedHashMap<>(query);
        JsonElement json = null;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parseForm(text));
        } else if (contentType.startsWith("application/json") && !text.trim().isEmpty()) {
            try {
                json = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw new Refusal(400, "Invalid JSON body");
            }
        }
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.isEmpty() ? "" : values.get(0)));
        Request request = new Request(method, path, query, form, json, headers);

        Matcher matcher;
        if ((matcher = PHP.matcher(path)).matches()) {
            PhpMethod handler = phpMethods.get(matcher.group(1) + "#" + request.field("tag"));
            if (handler == null) {
                return unknown(request, matcher.group(1) + " tag '" + request.field("tag") + "'");
            }
            requirePost(request);
            synchronized (store) {
                return Answer.json(200, handler.answer(request));
            }
        }
        if ((matcher = PAGE.matcher(path)).matches() && rawPageMethods.containsKey(matcher.group(2))) {
            requirePost(request);
            synchronized (store) {
                return rawPageMethods.get(matcher.group(2)).answer(request);
            }
        }
        if ((matcher = PAGE.matcher(path)).matches()) {
            PageMethod handler = pageMethods.get(matcher.group(2));
            if (handler == null) {
                return unknown(request, matcher.group(1) + "/" + matcher.group(2));
            }
            requirePost(request);
            JsonObject wrapped = new JsonObject();
            synchronized (store) {
                wrapped.add("d", handler.answer(request));
            }
            return Answer.json(200, wrapped);
        }
        if ((matcher = ASMX.matcher(path)).matches()) {
            RawMethod handler = asmxMethods.get(matcher.group(2));
            if (handler == null) {
                return unknown(request, matcher.group(1) + "/" + matcher.group(2));
            }
            synchronized (store) {
                return handler.answer(request);
            }
        }
        if ((matcher = REST.matcher(path)).matches()) {
            RawMethod handler = restMethods.get(method + " " + matcher.group(1));
            if (handler == null) {
                return unknown(request, "api/v1/" + matcher.group(1));
            }
            synchronized (store) {
                return handler.answer(request);
            }
        }
        RawMethod plain = "GET".equals(method) ? getMethods.get(path) : null;
        if (plain != null) {
            synchronized (store) {
                return plain.answer(request);
            }
        }
        return unknown(request, "path");
    }

    private static void requirePost(Request request) throws Refusal {
        if (!"POST".equals(request.method)) {
            throw new Refusal(405, "Only POST is served here");
        }
    }

    private static Answer unknown(Request request, String what) {
        System.err.println("stand-in server: not served: " + request.method + " " + request.path + " (" + what + ")");
        JsonObject body = new JsonObject();
        body.addProperty("message", "Not served by the stand-in server: " + what);
        return Answer.json(404, body);
    }

    /**
     * The path as the client sent it. A request line whose path starts with "//" is read by
     * java.net.URI as "//authority/path"; the authority is then the first path segment.
     */
    static String rawPath(URI uri) {
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            return "//" + uri.getRawAuthority() + path;
        }
        return path;
    }

    /** Folds runs of slashes into one: "//restAppMobile.aspx///x" becomes "/restAppMobile.aspx/x". */
    static String foldSlashes(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        return path.replaceAll("/{2,}", "/");
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
