// Stand-in for the app's REST backend, written for this project; it answers every path of
// ApiHandler/ApiInterface.java from in-memory state seeded from stubs/api-server/data.json, using only
// the JDK HTTP server and Gson. Alone (port 8099, GlobalData.BaseURL): mvn -q -B test-compile exec:java
// (from the project root); tests and StartApp run it in-process through AppHost.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * The REST API stand-in. Answers are {"data": ..., "message": "..."}; failures add
 * {"error": {"details": [...]}} (HTTP 200 for validation, 401 without a valid token, 403/404 otherwise).
 */
public class ApiServer {
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    static final int PER_PAGE = 10;
    static final int EVENTS_CATEGORY = 13;

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, Pattern pattern, Handler handler) {
    }

    /** A failure answered with error.details. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String[] details;

        ApiError(int status, String... details) {
            super(details[0]);
            this.status = status;
            this.details = details;
        }
    }

    private final int port;
    private final Path dataFile, filesDir;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private JsonObject settings = new JsonObject();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final List<String[]> requests = new ArrayList<>(); // method and path, raw query
    private final List<Route> routes = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;
    private Req cur; // the request being answered (requests are handled one at a time)

    public ApiServer(int port) throws IOException {
        this(port, "stubs/api-server/data.json");
    }

    public ApiServer(int port, String dataFilePath) throws IOException {
        this.port = port;
        this.dataFile = Paths.get(dataFilePath);
        this.filesDir = dataFile.toAbsolutePath().getParent().resolve("files");
        load();
        routes();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        s.start();
        System.out.println("API stand-in listening on " + s.baseUrl());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            inFlight.incrementAndGet();
            try {
                handle(ex);
            } finally {
                ex.close();
                inFlight.decrementAndGet();
            }
        });
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    /** True while a request is being answered, so a host can wait for the app's calls. */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    public String baseUrl() {
        return "http://localhost:" + (server != null ? server.getAddress().getPort() : port) + "/";
    }

    // ---- public lookups for tests ----

    /** The last code issued (sign-up, resend or forgotten password) for a mobile or email. */
    public synchronized String lastCode(String mobileOrEmail) {
        return codes.get(mobileOrEmail.trim().toLowerCase());
    }

    /** The queries of the requests to a path ("GET /search") in order, first value of each key. */
    public synchronized List<Map<String, String>> queries(String methodAndPath) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String[] row : requests) {
            if (!row[0].equals(methodAndPath)) continue;
            Map<String, String> q = new LinkedHashMap<>();
            for (String kv : row[1].isEmpty() ? new String[0] : row[1].split("&")) {
                String[] p = kv.split("=", 2);
                q.putIfAbsent(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            out.add(q);
        }
        return out;
    }

    public synchronized JsonObject user(String mobileOrEmail) {
        return userByLogin(mobileOrEmail);
    }

    public synchronized JsonObject place(int id) {
        return find("places", id);
    }

    public synchronized List<JsonObject> users() { return new ArrayList<>(t("users")); }
    public synchronized List<JsonObject> places() { return new ArrayList<>(t("places")); }
    public synchronized List<JsonObject> offers() { return new ArrayList<>(t("offers")); }
    public synchronized List<JsonObject> ratings() { return new ArrayList<>(t("ratings")); }
    public synchronized List<JsonObject> reports() { return new ArrayList<>(t("reports")); }
    public synchronized List<JsonObject> suggestions() { return new ArrayList<>(t("suggestions")); }
    public synchronized List<JsonObject> contacts() { return new ArrayList<>(t("contacts")); }
    public synchronized List<JsonObject> conversations() { return new ArrayList<>(t("conversations")); }
    public synchronized List<JsonObject> messages() { return new ArrayList<>(t("messages")); }

    public synchronized List<JsonObject> notifications(int userId) {
        return filter("notifications", n -> num(n, "user_id") == userId);
    }

    /** Bytes served under /files/path (uploaded or seeded), or null. */
    public synchronized byte[] file(String path) {
        try {
            return readFile(path);
        } catch (IOException e) {
            return null;
        }
    }

    // ---- state ----

    private void load() throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement x : e.getValue().getAsJsonArray()) rows.add(x.getAsJsonObject());
                tables.put(e.getKey(), rows);
            }
        }
        if (root.has("settings")) settings = root.getAsJsonObject("settings");
        // every place/event photo is also a row of "photos", so uploads get fresh ids and delete finds them
        for (JsonObject p : t("places"))
            for (JsonElement ph : arr(p, "photos")) {
                JsonObject row = ph.getAsJsonObject().deepCopy();
                row.addProperty("owner_id", num(p, "owner_id"));
                t("photos").add(row);
            }
    }

    private List<JsonObject> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JsonObject find(String table, int id) {
        for (JsonObject o : t(table)) if (num(o, "id") == id) return o;
        return null;
    }

    private JsonObject need(String table, int id, String what) {
        JsonObject o = find(table, id);
        if (o == null) throw new ApiError(404, what + " not found");
        return o;
    }

    private List<JsonObject> filter(String table, Predicate<JsonObject> p) {
        return t(table).stream().filter(p).collect(Collectors.toList());
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonObject o : t(table)) max = Math.max(max, num(o, "id"));
        return max + 1;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", nextId(table));
        if (!row.has("created_at")) row.addProperty("created_at", now());
        t(table).add(row);
        return row;
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        return (int) dbl(o, k);
    }

    static double dbl(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(k, e);
        }
        return e.getAsJsonArray();
    }

    private static boolean listHas(JsonObject o, String k, int id) {
        for (JsonElement e : arr(o, k)) if (e.isJsonPrimitive() && e.getAsInt() == id) return true;
        return false;
    }

    private static void listSet(JsonObject o, String k, int id, boolean on) {
        JsonArray a = arr(o, k);
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsInt() == id) a.remove(i);
        if (on) a.add(id);
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) to.add(k, from.has(k) ? from.get(k) : JsonNull.INSTANCE);
    }

    /** The localized value: key_ar for Arabic requests, else key_en, else key. */
    private String tr(JsonObject o, String key) {
        String v = "ar".equals(cur == null ? "en" : cur.lang) ? str(o, key + "_ar") : null;
        if (v == null || v.isEmpty()) v = str(o, key + "_en");
        return v != null ? v : str(o, key);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static ApiError fail(String... details) {
        return new ApiError(200, details);
    }

    private static void check(List<String> errors) {
        if (!errors.isEmpty()) throw fail(errors.toArray(new String[0]));
    }

    /** Latest first by a date-time column, then by the higher id. */
    private static Comparator<JsonObject> newest(String key) {
        return Comparator.comparing((JsonObject o) -> String.valueOf(str(o, key))).thenComparingInt(o -> num(o, "id")).reversed();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject env = new JsonObject();
        try {
            Req r = new Req(ex);
            if (r.method.equals("GET") && r.path.startsWith("/files/")) {
                serveFile(ex, URLDecoder.decode(r.path.substring(7), "UTF-8").replaceFirst("^/+", ""));
                return;
            }
            if (r.method.equals("GET") && r.path.equals("/staticmap")) {
                // Stands in for a static map picture service: one plain map-coloured picture.
                serveFile(ex, "img/green.png");
                return;
            }
            synchronized (this) {
                cur = r;
                requests.add(new String[]{r.method + " " + r.path, ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()});
                try {
                    if ("ar".equalsIgnoreCase(ex.getRequestHeaders().getFirst("lang"))) r.lang = "ar";
                    r.user = userByToken(ex.getRequestHeaders().getFirst("Authorization"));
                    Route route = null;
                    for (Route x : routes) {
                        Matcher m = x.pattern().matcher(r.path);
                        if (!x.method().equals(r.method) || !m.matches()) continue;
                        route = x;
                        r.pathParams = new String[m.groupCount()];
                        for (int g = 0; g < m.groupCount(); g++) r.pathParams[g] = URLDecoder.decode(m.group(g + 1), "UTF-8");
                        break;
                    }
                    if (route == null) throw new ApiError(404, "Not found: " + r.method + " " + r.path);
                    Object data = route.handler().handle(r);
                    env.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
                    env.addProperty("message", r.message);
                } finally {
                    cur = null;
                }
            }
        } catch (ApiError e) {
            status = e.status;
            env.add("data", JsonNull.INSTANCE);
            JsonObject err = new JsonObject();
            err.add("details", gson.toJsonTree(e.details));
            env.add("error", err);
            env.addProperty("message", e.details[0]);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            JsonObject err = new JsonObject();
            err.add("details", gson.toJsonTree(new String[]{"Server error: " + e}));
            env.add("data", JsonNull.INSTANCE);
            env.add("error", err);
            env.addProperty("message", "Server error");
        }
        send(ex, status, gson.toJson(env).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] readFile(String path) throws IOException {
        if (path.contains("..")) return null;
        synchronized (this) {
            if (uploads.containsKey(path)) return uploads.get(path);
        }
        Path f = filesDir.resolve(path);
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = readFile(path);
        if (data == null) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String p = path.toLowerCase();
        String type = p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
                : p.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, data, type);
    }

    /** Keeps an uploaded file and answers its path under /files/. */
    private String store(Req.Part part) {
        String name = part.filename == null || part.filename.isEmpty() ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "uploads/" + (uploads.size() + 1) + "-" + name;
        uploads.put(path, part.data);
        return path;
    }

    private void on(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)")), h));
    }

    // ---- users ----

    private JsonObject userByLogin(String login) {
        if (empty(login)) return null;
        String l = login.trim().toLowerCase();
        for (JsonObject u : t("users"))
            if (l.equals(String.valueOf(str(u, "mobile")).toLowerCase()) || l.equals(String.valueOf(str(u, "email")).toLowerCase()))
                return u;
        return null;
    }

    private JsonObject userByToken(String header) {
        if (empty(header)) return null;
        String token = header.trim().startsWith("Bearer ") ? header.trim().substring(7).trim() : header.trim();
        for (JsonObject u : t("users")) if (token.equals(str(u, "api_token"))) return u;
        return null;
    }

    private JsonObject me(Req r) {
        if (r.user == null) throw new ApiError(401, "Unauthenticated: please log in");
        return r.user;
    }

    private JsonObject owner(Req r) {
        if (!"owner".equals(str(me(r), "account_type"))) throw new ApiError(403, "Only place owners can do this");
        return r.user;
    }

    private JsonObject placeOf(JsonObject owner) {
        for (JsonObject p : t("places"))
            if (num(p, "owner_id") == num(owner, "id") && num(p, "category_id") != EVENTS_CATEGORY) return p;
        return null;
    }

    private JsonObject ownerPlace(Req r) {
        JsonObject p = placeOf(owner(r));
        if (p == null) throw new ApiError(404, "You have no place yet");
        return p;
    }

    private String issueCode(JsonObject u) {
        String code = String.format("%04d", 1000 + random.nextInt(9000));
        for (String k : new String[]{"mobile", "email"}) if (!empty(str(u, k))) codes.put(str(u, k).toLowerCase(), code);
        System.out.println("Code for " + str(u, "mobile") + " / " + str(u, "email") + ": " + code);
        return code;
    }

    /** Where codes go: the mobile, or the e-mail of an account without one. */
    private static String contact(JsonObject u) {
        return empty(str(u, "mobile")) ? str(u, "email") : str(u, "mobile");
    }

    private void checkCode(JsonObject u, String code) {
        String expected = codes.get(String.valueOf(str(u, "mobile")).toLowerCase());
        if (expected == null && str(u, "email") != null) expected = codes.get(str(u, "email").toLowerCase());
        if (empty(code)) throw fail("The code field is required");
        if (expected == null || !expected.equals(code.trim())) throw fail("The code is wrong");
        for (String k : new String[]{"mobile", "email"}) if (str(u, k) != null) codes.remove(str(u, k).toLowerCase());
    }

    private void ensureToken(JsonObject u) {
        if (empty(str(u, "api_token"))) u.addProperty("api_token", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
    }

    private void notify(int userId, String name, int refId, String sender, String avatar, String title, String body) {
        JsonObject n = new JsonObject();
        n.addProperty("user_id", userId);
        n.addProperty("notification_id", String.valueOf(refId));
        n.addProperty("notification_name", name);
        n.addProperty("sender_name", sender);
        n.addProperty("avatar", avatar);
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.addProperty("seen", false);
        n.add("read_at", JsonNull.INSTANCE);
        insert("notifications", n);
        System.out.println("push to user " + userId + " [" + name + "] " + title + ": " + body);
    }

    /** Tells the followers of a place (who want place notifications) about a new event or offer. */
    private void notifyFollowers(JsonObject place, String name, int refId, String title, String body) {
        for (JsonObject u : t("users"))
            if (listHas(u, "followings", num(place, "id")) && num(u, "receive_notifications_of_places") == 1)
                notify(num(u, "id"), name, refId, tr(place, "name"), str(place, "logo"), title, body);
    }

    // ---- output shapes (field names of the app's Model classes) ----

    private JsonObject memberOut(JsonObject u, boolean self) {
        JsonObject o = new JsonObject();
        copy(u, o, "id", "name", "email", "mobile", "gender", "lang", "account_type", "avatar", "birthdate_at",
                "governorate_id", "state_id", "registration_method", "created_at", "updated_at");
        o.addProperty("receive_notifications_of_places", num(u, "receive_notifications_of_places"));
        o.addProperty("confirmed", num(u, "confirmed"));
        o.addProperty("active", 1);
        o.addProperty("from_app", 1);
        o.addProperty("can_add_job", 0);
        o.addProperty("is_online", 0);
        JsonObject g = find("governorates", num(u, "governorate_id")), s = find("states", num(u, "state_id"));
        o.addProperty("governorate_name", g == null ? null : tr(g, "name"));
        o.add("city", g == null ? JsonNull.INSTANCE : districtOut(g));
        o.addProperty("region", s == null ? null : tr(s, "name"));
        if (self) copy(u, o, "api_token", "fcm_token");
        JsonObject p = "owner".equals(str(u, "account_type")) ? placeOf(u) : null;
        o.addProperty("updated_by_owner", p == null ? 0 : num(p, "updated_by_owner"));
        if (p != null) {
            JsonObject pl = new JsonObject();
            pl.addProperty("id", num(p, "id"));
            pl.addProperty("name", tr(p, "name"));
            pl.addProperty("verified_by_admin", num(p, "verified_by_admin"));
            pl.addProperty("updated_by_owner", num(p, "updated_by_owner"));
            o.add("place", pl);
        }
        return o;
    }

    private JsonObject categoryOut(JsonObject c) {
        JsonObject o = new JsonObject();
        int id = num(c, "id");
        copy(c, o, "id", "photo", "icon", "show_in_home", "parent_id");
        o.addProperty("name", tr(c, "name"));
        o.addProperty("description", tr(c, "description"));
        o.addProperty("places_count", filter("places", p -> visible(p) && (num(p, "category_id") == id || num(p, "subcategory_id") == id)).size());
        return o;
    }

    private JsonObject districtOut(JsonObject g) {
        JsonObject o = new JsonObject();
        copy(g, o, "id", "photo");
        o.addProperty("name", tr(g, "name"));
        o.addProperty("states_count", filter("states", s -> num(s, "governorate_id") == num(g, "id")).size());
        return o;
    }

    private JsonObject stateOut(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.addProperty("name", tr(s, "name"));
        // The places a tap on the state lists (search by state: events have their own list).
        o.addProperty("places_count", places(p -> !isEvent(p) && num(p, "state_id") == num(s, "id")).size());
        if (!o.has("updated_at")) o.add("updated_at", JsonNull.INSTANCE);
        return o;
    }

    private JsonObject serviceOut(JsonObject s) {
        JsonObject o = new JsonObject();
        copy(s, o, "id", "photo");
        o.addProperty("name", tr(s, "name"));
        return o;
    }

    private List<JsonObject> ratingsOf(int placeId) {
        return filter("ratings", x -> num(x, "place_id") == placeId);
    }

    private double ratingTotal(int placeId) {
        List<JsonObject> rs = ratingsOf(placeId);
        return rs.isEmpty() ? 0 : Math.round(rs.stream().mapToDouble(x -> dbl(x, "rating")).average().orElse(0) * 10) / 10.0;
    }

    /** A place in the shape of PlaceModel, EventModel and OwnerPlaceModel at once. */
    private JsonObject placeOut(JsonObject p) {
        int id = num(p, "id");
        JsonObject o = p.deepCopy();
        o.remove("visits");
        o.addProperty("name", tr(p, "name"));
        o.addProperty("about", tr(p, "about"));
        o.addProperty("address", tr(p, "address"));
        JsonObject c = find("categories", num(p, "category_id")), sc = find("categories", num(p, "subcategory_id"));
        JsonObject g = find("governorates", num(p, "governorate_id")), s = find("states", num(p, "state_id"));
        o.addProperty("category_name", c == null ? null : tr(c, "name"));
        o.addProperty("subcategory_name", sc == null ? null : tr(sc, "name"));
        o.addProperty("governorate_name", g == null ? null : tr(g, "name"));
        o.addProperty("state_name", s == null ? null : tr(s, "name"));
        JsonArray services = new JsonArray();
        for (JsonElement e : arr(p, "services")) {
            JsonObject sv = find("services", e.getAsInt());
            if (sv != null) services.add(serviceOut(sv));
        }
        o.add("services", services);
        JsonArray third = new JsonArray();
        for (JsonElement e : arr(p, "third_party_services")) {
            JsonObject ref = e.isJsonObject() ? e.getAsJsonObject() : null;
            JsonObject tp = find("third_party_services", ref != null ? num(ref, "id") : e.getAsInt());
            if (tp == null) continue;
            tp = tp.deepCopy();
            if (ref != null && !empty(str(ref, "url"))) tp.addProperty("url", str(ref, "url"));
            third.add(tp);
        }
        o.add("third_party_services", third);
        o.addProperty("rating_total", ratingTotal(id));
        o.addProperty("review_count", ratingsOf(id).size());
        JsonObject u = cur == null ? null : cur.user;
        o.addProperty("is_followed", u != null && listHas(u, "followings", id));
        o.addProperty("is_favored", u != null && listHas(u, "favorites", id));
        o.addProperty("followers_count", filter("users", x -> listHas(x, "followings", id)).size());
        o.addProperty("favors_count", filter("users", x -> listHas(x, "favorites", id)).size());
        o.addProperty("place_url", baseUrl() + (num(p, "category_id") == EVENTS_CATEGORY ? "events/" : "places/") + id + "/show");
        return o;
    }

    private JsonObject offerOut(JsonObject f) {
        JsonObject o = f.deepCopy();
        o.addProperty("title", tr(f, "title"));
        o.addProperty("description", tr(f, "description"));
        JsonArray photos = arr(f, "photos");
        o.addProperty("photo", photos.size() > 0 ? photos.get(0).getAsString() : null);
        JsonObject p = find("places", num(f, "place_id"));
        o.add("place", p == null ? JsonNull.INSTANCE : placeOut(p));
        o.addProperty("place_name", p == null ? null : tr(p, "name"));
        return o;
    }

    private JsonObject reviewOut(JsonObject x) {
        JsonObject o = new JsonObject();
        copy(x, o, "id", "client_id", "place_id", "comment", "created_at");
        o.addProperty("rating", (int) Math.round(dbl(x, "rating")));
        JsonObject u = find("users", num(x, "client_id"));
        o.add("client", u == null ? JsonNull.INSTANCE : memberOut(u, false));
        return o;
    }

    private JsonObject pageOut(JsonObject pg) {
        JsonObject o = pg.deepCopy();
        o.addProperty("title", tr(pg, "title"));
        o.addProperty("story", tr(pg, "story"));
        return o;
    }

    private JsonObject messageOut(JsonObject m) {
        return m.deepCopy();
    }

    private JsonObject chatOut(JsonObject c) {
        JsonObject o = new JsonObject();
        copy(c, o, "id", "client_id", "place_id", "created_at", "updated_at");
        List<JsonObject> ms = messagesOf(num(c, "id"));
        o.add("reply", ms.isEmpty() ? JsonNull.INSTANCE : messageOut(ms.get(0)));
        JsonObject u = find("users", num(c, "client_id")), p = find("places", num(c, "place_id"));
        o.add("client", u == null ? JsonNull.INSTANCE : memberOut(u, false));
        o.add("place", p == null ? JsonNull.INSTANCE : placeOut(p));
        return o;
    }

    /** Messages of a conversation, newest first. */
    private List<JsonObject> messagesOf(int conversationId) {
        List<JsonObject> ms = filter("messages", m -> num(m, "conversation_id") == conversationId);
        ms.sort(newest("created_at"));
        return ms;
    }

    /** One page (PER_PAGE rows, ?page=N) in the shape of the app's All*Model classes. */
    private JsonObject page(Req r, List<JsonObject> rows, Function<JsonObject, JsonObject> out) {
        int total = rows.size(), last = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE), pg = r.page();
        int from = Math.min(total, (pg - 1) * PER_PAGE), to = Math.min(total, from + PER_PAGE);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) items.add(out.apply(rows.get(i)));
        String url = baseUrl() + r.path.substring(1) + "?page=";
        JsonObject o = new JsonObject();
        o.addProperty("current_page", pg);
        o.addProperty("first_page_url", url + 1);
        o.addProperty("from", to > from ? from + 1 : 0);
        o.addProperty("last_page", last);
        o.addProperty("last_page_url", url + last);
        o.addProperty("next_page_url", pg < last ? url + (pg + 1) : null);
        o.addProperty("per_page", PER_PAGE);
        o.addProperty("prev_page_url", pg > 1 ? url + (pg - 1) : null);
        o.addProperty("to", to);
        o.addProperty("total", total);
        o.add("items", items);
        return o;
    }

    // ---- places: visibility, search, distance ----

    /** Places the public lists show: verified by the admin (a new owner's blank place is not). */
    private static boolean visible(JsonObject p) {
        return num(p, "verified_by_admin") == 1;
    }

    private static boolean isEvent(JsonObject p) {
        return num(p, "category_id") == EVENTS_CATEGORY;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<JsonObject> places(Predicate<JsonObject> p) {
        return filter("places", x -> visible(x) && p.test(x));
    }

    private Function<JsonObject, JsonObject> withDistance(boolean geo, double lat, double lng) {
        return p -> {
            JsonObject o = placeOut(p);
            if (geo) o.addProperty("distance", Math.round(distanceKm(lat, lng, dbl(p, "lat"), dbl(p, "lng")) * 100) / 100.0);
            return o;
        };
    }

    private Object search(Req r) {
        String q = empty(r.s("query")) ? null : r.s("query").trim().toLowerCase();
        int cat = r.i("category_id"), sub = r.i("subcategory_id"), gov = r.i("governorate_id"), st = r.i("state_id"), svc = r.i("service_id");
        double lat = r.d("lat"), lng = r.d("lng");
        boolean geo = r.has("lat") && r.has("lng") && !(lat == 0 && lng == 0);
        List<JsonObject> rows = places(p -> {
            if (cat > 0 ? num(p, "category_id") != cat && num(p, "subcategory_id") != cat : isEvent(p)) return false;
            if (sub > 0 && num(p, "subcategory_id") != sub) return false;
            if (gov > 0 && num(p, "governorate_id") != gov) return false;
            if (st > 0 && num(p, "state_id") != st) return false;
            if (svc > 0 && !listHas(p, "services", svc)) return false;
            if (q == null) return true;
            for (String k : new String[]{"name_en", "name_ar", "about_en", "about_ar", "address_en", "address_ar"})
                if (String.valueOf(str(p, k)).toLowerCase().contains(q)) return true;
            return false;
        });
        rows.sort(sortOrder(r.s("sort_by"), geo, lat, lng));
        return page(r, rows, withDistance(geo, lat, lng));
    }

    /** sort_by as FiltersDialog sends it: nearest, top_rated, newest; none: featured first (nearest first with lat/lng). */
    private Comparator<JsonObject> sortOrder(String sortBy, boolean geo, double lat, double lng) {
        Comparator<JsonObject> byId = Comparator.comparingInt(p -> num(p, "id"));
        if ("top_rated".equals(sortBy))
            return Comparator.comparingDouble((JsonObject p) -> ratingTotal(num(p, "id"))).reversed().thenComparing(byId);
        if ("newest".equals(sortBy))
            return newest("created_at");
        if (geo && (sortBy == null || "nearest".equals(sortBy)))
            return Comparator.comparingDouble(p -> distanceKm(lat, lng, dbl(p, "lat"), dbl(p, "lng")));
        return Comparator.comparingInt((JsonObject p) -> -num(p, "featured")).thenComparing(byId);
    }

    private JsonObject placeOrEvent(int id, boolean event) {
        JsonObject p = find("places", id);
        if (p == null || isEvent(p) != event) throw new ApiError(404, (event ? "Event" : "Place") + " not found");
        return p;
    }

    /** Photo ids (from the upload answers) to {id, file_name} rows. */
    private JsonArray photoRows(List<String> ids) {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            JsonObject ph = null;
            try {
                ph = find("photos", (int) Double.parseDouble(id.trim()));
            } catch (NumberFormatException ignored) {
                for (JsonObject x : t("photos")) if (id.trim().equals(str(x, "file_name"))) ph = x;
            }
            if (ph == null) throw fail("Photo " + id + " was not uploaded");
            JsonObject row = new JsonObject();
            copy(ph, row, "id", "file_name");
            out.add(row);
        }
        return out;
    }

    private static JsonArray ints(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) if (!empty(v)) a.add((int) Double.parseDouble(v.trim()));
        return a;
    }

    /** Copies the text fields that are present in the request onto a row. */
    private static void set(Req r, JsonObject row, String... keys) {
        for (String k : keys) if (r.has(k)) row.addProperty(k, r.s(k));
    }

    private static void setInts(Req r, JsonObject row, String... keys) {
        for (String k : keys) if (r.has(k)) row.addProperty(k, r.i(k));
    }

    private static void setDoubles(Req r, JsonObject row, String... keys) {
        for (String k : keys) if (r.has(k)) row.addProperty(k, r.d(k));
    }

    static final String[] LINKS = {"facebook", "twitter", "instagram", "youtube", "linkedin", "tumbler", "google", "whatsapp", "telegram"};

    private void checkArea(Req r) {
        if (r.i("governorate_id") > 0 && find("governorates", r.i("governorate_id")) == null) throw fail("Choose a governorate");
        if (r.i("state_id") > 0 && find("states", r.i("state_id")) == null) throw fail("Choose a state");
    }

    private JsonObject conversation(int clientId, int placeId, boolean create) {
        for (JsonObject c : t("conversations")) if (num(c, "client_id") == clientId && num(c, "place_id") == placeId) return c;
        if (!create) return null;
        JsonObject c = new JsonObject();
        c.addProperty("client_id", clientId);
        c.addProperty("place_id", placeId);
        c.addProperty("updated_at", now());
        return insert("conversations", c);
    }

    private JsonObject addMessage(JsonObject conv, String text, String senderType, int senderId) {
        if (empty(text)) throw fail("The message field is required");
        JsonObject m = new JsonObject();
        m.addProperty("message", text.trim());
        m.addProperty("conversation_id", num(conv, "id"));
        m.addProperty("senderable_type", senderType);
        m.addProperty("senderable_id", senderId);
        m.addProperty("updated_at", now());
        insert("messages", m);
        conv.addProperty("updated_at", now());
        return messageOut(m);
    }

    private List<JsonObject> chatsSorted(Predicate<JsonObject> p) {
        List<JsonObject> cs = filter("conversations", p);
        cs.sort(newest("updated_at"));
        return cs;
    }

    private Object messagesPage(Req r, JsonObject conv) {
        return page(r, conv == null ? new ArrayList<>() : messagesOf(num(conv, "id")), this::messageOut);
    }

    // ---- routes: every path of ApiInterface ----

    private void routes() {
        // accounts
        on("POST", "/v1/login", r -> {
            List<String> errs = new ArrayList<>();
            if (empty(r.s("username"))) errs.add("The mobile or email field is required");
            if (empty(r.s("password"))) errs.add("The password field is required");
            check(errs);
            JsonObject u = userByLogin(r.s("username"));
            if (u == null || !r.s("password").equals(str(u, "password"))) throw fail("The mobile/email or password is wrong");
            if (num(u, "confirmed") != 1) { // no token yet: the app goes on to the confirmation screen
                issueCode(u);
                r.message = "Your account is not confirmed yet: enter the code sent to " + contact(u);
                return memberOut(u, false);
            }
            if (r.has("fcm_token")) u.addProperty("fcm_token", r.s("fcm_token"));
            ensureToken(u);
            r.message = "Logged in";
            return memberOut(u, true);
        });
        on("POST", "/v1/signup", r -> {
            String name = r.has("name") ? r.s("name") : r.s("user_name"), mobile = r.s("mobile"), email = r.s("email"), pw = r.s("password");
            String type = empty(r.s("account_type")) ? "client" : r.s("account_type");
            List<String> errs = new ArrayList<>();
            if (empty(name)) errs.add("The name field is required");
            if (empty(mobile) && empty(email)) errs.add("The mobile or email field is required");
            else if (!empty(mobile) && userByLogin(mobile) != null) errs.add("The mobile has already been taken");
            if (!empty(email) && !email.contains("@")) errs.add("The email must be a valid email address");
            else if (!empty(email) && userByLogin(email) != null) errs.add("The email has already been taken");
            if (empty(pw) || pw.length() < 6) errs.add("The password must be at least 6 characters");
            if (!type.equals("client") && !type.equals("owner")) errs.add("The account type must be client or owner");
            check(errs);
            checkArea(r);
            JsonObject u = new JsonObject();
            u.addProperty("name", name.trim());
            u.addProperty("mobile", empty(mobile) ? null : mobile.trim());
            u.addProperty("email", empty(email) ? null : email.trim());
            u.addProperty("password", pw);
            u.addProperty("account_type", type);
            set(r, u, "gender", "fcm_token");
            u.addProperty("governorate_id", r.i("governorate_id"));
            u.addProperty("state_id", r.i("state_id"));
            u.addProperty("lang", r.lang);
            u.addProperty("confirmed", 0);
            u.addProperty("receive_notifications_of_places", 1);
            u.addProperty("registration_method", "local");
            u.add("followings", new JsonArray());
            u.add("favorites", new JsonArray());
            insert("users", u);
            if (type.equals("owner")) { // a new owner gets an empty place to fill in (hidden until verified)
                JsonObject p = new JsonObject();
                p.addProperty("owner_id", num(u, "id"));
                p.addProperty("name_en", name.trim());
                p.addProperty("name_ar", name.trim());
                p.addProperty("governorate_id", r.i("governorate_id"));
                p.addProperty("state_id", r.i("state_id"));
                p.addProperty("verified_by_admin", 0);
                p.addProperty("updated_by_owner", 0);
                p.addProperty("from_app", 1);
                p.addProperty("featured", 0);
                for (String k : new String[]{"can_add_event", "can_add_offers_every_days"}) p.addProperty(k, 1);
                p.addProperty("can_add_offer_total", 10);
                p.add("place_id", JsonNull.INSTANCE);
                insert("places", p);
            }
            issueCode(u);
            r.message = "A confirmation code was sent to " + (empty(mobile) ? email : mobile);
            return memberOut(u, false);
        });
        on("POST", "/v1/user/confirm", r -> {
            JsonObject u = userByLogin(r.s("mobile"));
            if (u == null) throw fail("No account uses this mobile");
            checkCode(u, r.s("code"));
            u.addProperty("confirmed", 1);
            ensureToken(u);
            r.message = "Your account is confirmed";
            return memberOut(u, true);
        });
        on("POST", "/v1/user/send-confimration", r -> {
            JsonObject u = userByLogin(r.s("mobile"));
            if (u == null) throw fail("No account uses this mobile");
            issueCode(u);
            r.message = "A new code was sent to " + contact(u);
            return memberOut(u, false);
        });
        on("POST", "/v1/user/forgot-password", r -> {
            JsonObject u = userByLogin(r.s("username"));
            if (u == null) throw fail("No account uses this mobile or email");
            issueCode(u);
            r.message = "A code to reset your password was sent";
            return null;
        });
        on("POST", "/v1/user/reset-password", r -> {
            JsonObject u = userByLogin(r.s("username"));
            if (u == null) throw fail("No account uses this mobile or email");
            String pw = r.s("password");
            if (empty(pw) || pw.length() < 6) throw fail("The password must be at least 6 characters");
            checkCode(u, r.s("code"));
            u.addProperty("password", pw);
            r.message = "Your password was changed";
            return null;
        });
        on("POST", "/v1/logout", r -> {
            me(r).remove("api_token");
            r.message = "Logged out";
            return null;
        });
        on("GET", "/v1/me", r -> memberOut(me(r), true));
        on("PATCH", "/v1/me", r -> {
            JsonObject u = me(r);
            List<String> errs = new ArrayList<>();
            if (r.has("name") && empty(r.s("name"))) errs.add("The name field is required");
            for (String k : new String[]{"mobile", "email"}) {
                JsonObject other = r.has(k) ? userByLogin(r.s(k)) : null;
                if (r.has(k) && empty(r.s(k))) errs.add("The " + k + " field is required");
                else if (other != null && other != u) errs.add("The " + k + " has already been taken");
            }
            if (r.has("email") && !empty(r.s("email")) && !r.s("email").contains("@")) errs.add("The email must be a valid email address");
            if (r.has("password")) {
                if (!String.valueOf(r.s("old_password")).equals(str(u, "password"))) errs.add("The old password is wrong");
                if (r.s("password").length() < 6) errs.add("The password must be at least 6 characters");
            }
            if (r.has("lang") && !r.s("lang").matches("ar|en")) errs.add("The language must be ar or en");
            check(errs);
            checkArea(r);
            set(r, u, "name", "mobile", "email", "gender", "birthdate_at", "password", "lang");
            setInts(r, u, "governorate_id", "state_id");
            if (r.has("receive_notifications_of_places"))
                u.addProperty("receive_notifications_of_places", r.s("receive_notifications_of_places").matches("1|true") ? 1 : 0);
            u.addProperty("updated_at", now());
            r.message = r.has("password") ? "Your password was changed" : "Your profile was updated";
            return memberOut(u, true);
        });
        on("POST", "/v1/me/avatar/upload", r -> {
            JsonObject u = me(r);
            Req.Part f = r.file("avatar") != null ? r.file("avatar") : r.file(null);
            if (f == null || f.data.length == 0) throw fail("The avatar field is required");
            u.addProperty("avatar", store(f));
            r.message = "Your photo was changed";
            return str(u, "avatar");
        });
        on("POST", "/v1/assign-mobile-social", r -> {
            JsonObject u = me(r), other = userByLogin(r.s("mobile"));
            if (empty(r.s("mobile"))) throw fail("The mobile field is required");
            if (other != null && other != u) throw fail("The mobile has already been taken");
            u.addProperty("mobile", r.s("mobile").trim());
            return memberOut(u, true);
        });

        // home and lookups
        on("GET", "/home/categories", r -> filter("categories", c -> str(c, "parent_id") == null && num(c, "show_in_home") == 1)
                .stream().map(this::categoryOut).collect(Collectors.toList()));
        on("GET", "/home/banners", r -> filter("banners", b -> num(b, "active") == 1));
        on("GET", "/home/nearest-places", r -> {
            if (!r.has("lat") || !r.has("lng")) throw fail("The lat and lng fields are required");
            double lat = r.d("lat"), lng = r.d("lng");
            List<JsonObject> rows = places(p -> !isEvent(p));
            rows.sort(sortOrder("nearest", true, lat, lng));
            return rows.stream().limit(20).map(withDistance(true, lat, lng)).collect(Collectors.toList());
        });
        on("GET", "/categories", r -> filter("categories", c -> str(c, "parent_id") == null).stream().map(this::categoryOut).collect(Collectors.toList()));
        on("GET", "/categories/{id}/subcategories/list", r -> filter("categories", c -> num(c, "parent_id") == r.pathInt(0) && str(c, "parent_id") != null)
                .stream().map(this::categoryOut).collect(Collectors.toList()));
        on("GET", "/categories/{id}/subcategories", r -> page(r, filter("categories", c -> num(c, "parent_id") == r.pathInt(0) && str(c, "parent_id") != null), this::categoryOut));
        on("GET", "/governorates", r -> t("governorates").stream().map(this::districtOut).collect(Collectors.toList()));
        on("GET", "/governorates/{id}/states", r -> filter("states", s -> num(s, "governorate_id") == r.pathInt(0)).stream().map(this::stateOut).collect(Collectors.toList()));
        on("GET", "/services", r -> t("services").stream().map(this::serviceOut).collect(Collectors.toList()));
        on("GET", "/third_party_services", r -> filter("third_party_services", x -> num(x, "active") == 1));
        on("GET", "/pages", r -> t("pages").stream().map(this::pageOut).collect(Collectors.toList()));
        on("GET", "/v1/pages/{slug}", r -> {
            for (JsonObject pg : t("pages"))
                if (r.pathParams[0].equals(str(pg, "slug")) || r.pathParams[0].equals(str(pg, "id"))) return pageOut(pg);
            throw new ApiError(404, "Page not found");
        });
        on("GET", "/v1/settings", r -> settings);
        on("GET", "/v1/reasons_abuses", r -> t("reasons").stream().map(x -> {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(x, "id"));
            o.addProperty("title", tr(x, "title"));
            return o;
        }).collect(Collectors.toList()));
        on("POST", "/v1/contact-us", r -> {
            List<String> errs = new ArrayList<>();
            for (String k : new String[]{"name", "email", "title", "message"}) if (empty(r.s(k))) errs.add("The " + k + " field is required");
            check(errs);
            JsonObject c = new JsonObject();
            c.addProperty("user_id", r.user == null ? 0 : num(r.user, "id"));
            set(r, c, "name", "email", "title", "message");
            insert("contacts", c);
            r.message = "Thank you, your message was sent";
            return null;
        });

        // places, events, offers
        on("GET", "/places/{id}/show", r -> {
            JsonObject p = placeOrEvent(r.pathInt(0), false);
            p.addProperty("visits", num(p, "visits") + 1);
            return placeOut(p);
        });
        on("GET", "/events/{id}/show", r -> {
            JsonObject p = placeOrEvent(r.pathInt(0), true);
            p.addProperty("visits", num(p, "visits") + 1);
            return placeOut(p);
        });
        on("GET", "/categories/{id}/places", r -> page(r, places(p -> num(p, "category_id") == r.pathInt(0) || num(p, "subcategory_id") == r.pathInt(0)), this::placeOut));
        on("GET", "/governorates/{id}/places", r -> page(r, places(p -> !isEvent(p) && num(p, "governorate_id") == r.pathInt(0)), this::placeOut));
        on("GET", "/states/{id}/places", r -> page(r, places(p -> !isEvent(p) && num(p, "state_id") == r.pathInt(0)), this::placeOut));
        on("GET", "/search", this::search);
        on("GET", "/v1/places/{id}/events", r -> page(r, places(p -> isEvent(p) && num(p, "place_id") == r.pathInt(0)), this::placeOut));
        on("GET", "/v1/places/{id}/offers", r -> {
            List<JsonObject> rows = filter("offers", f -> num(f, "place_id") == r.pathInt(0));
            rows.sort(newest("created_at"));
            return page(r, rows, this::offerOut);
        });
        on("GET", "/v1/places/{id}/services", r -> placeOut(need("places", r.pathInt(0), "Place")).get("services"));
        on("GET", "/v1/places/{id}/ratings", r -> {
            List<JsonObject> rows = ratingsOf(r.pathInt(0));
            rows.sort(newest("created_at"));
            return page(r, rows, this::reviewOut);
        });
        on("GET", "/v1/places/offers", r -> {
            String today = now().substring(0, 10);
            List<JsonObject> rows = filter("offers", f -> str(f, "expired_at") == null || str(f, "expired_at").compareTo(today) >= 0);
            rows.sort(newest("created_at"));
            return page(r, rows, this::offerOut);
        });
        on("GET", "/v1/offers/{id}/show", r -> offerOut(need("offers", r.pathInt(0), "Offer")));
        on("POST", "/v1/places/suggest", r -> {
            List<String> errs = new ArrayList<>();
            if (empty(r.s("name"))) errs.add("The name field is required");
            if (empty(r.s("description"))) errs.add("The description field is required");
            if (r.d("lat") == 0 && r.d("lng") == 0) errs.add("Choose the place on the map");
            if (find("categories", r.i("category_id")) == null) errs.add("Choose a category");
            check(errs);
            JsonObject s = new JsonObject();
            s.addProperty("user_id", r.user == null ? 0 : num(r.user, "id"));
            set(r, s, "name", "description");
            setDoubles(r, s, "lat", "lng");
            setInts(r, s, "category_id");
            insert("suggestions", s);
            r.message = "Thank you for your suggestion";
            return null;
        });

        // client actions
        on("GET", "/v1/client/followings", r -> {
            JsonObject u = me(r);
            return page(r, filter("places", p -> listHas(u, "followings", num(p, "id"))), this::placeOut);
        });
        on("GET", "/v1/client/favorites_places", r -> {
            JsonObject u = me(r);
            return page(r, filter("places", p -> listHas(u, "favorites", num(p, "id"))), this::placeOut);
        });
        on("POST", "/v1/client/favorites_places", r -> {
            JsonObject u = me(r);
            if (r.i("place_id") <= 0) throw fail("The place id field is required");
            JsonObject p = need("places", r.i("place_id"), "Place");
            listSet(u, "favorites", num(p, "id"), true);
            r.message = "Added to your favourites";
            return placeOut(p);
        });
        on("DELETE", "/v1/client/favorites_places/{id}", r -> {
            JsonObject p = need("places", r.pathInt(0), "Place");
            listSet(me(r), "favorites", num(p, "id"), false);
            r.message = "Removed from your favourites";
            return placeOut(p);
        });
        on("POST", "/v1/client/places/{id}/follow", r -> {
            JsonObject u = me(r), p = need("places", r.pathInt(0), "Place");
            if (!listHas(u, "followings", num(p, "id")) && num(p, "owner_id") > 0 && num(p, "owner_id") != num(u, "id"))
                notify(num(p, "owner_id"), "new_follower", num(u, "id"), str(u, "name"), str(u, "avatar"), "New follower",
                        str(u, "name") + " started following " + tr(p, "name"));
            listSet(u, "followings", num(p, "id"), true);
            r.message = "You follow " + tr(p, "name");
            return placeOut(p);
        });
        on("DELETE", "/v1/client/places/{id}/unfollow", r -> {
            JsonObject p = need("places", r.pathInt(0), "Place");
            listSet(me(r), "followings", num(p, "id"), false);
            r.message = "You no longer follow " + tr(p, "name");
            return placeOut(p);
        });
        on("POST", "/v1/client/places/{id}/rate", r -> {
            JsonObject u = me(r), p = need("places", r.pathInt(0), "Place");
            double rate = r.d("rate");
            if (rate < 1 || rate > 5) throw fail("The rate must be between 1 and 5");
            JsonObject x = null;
            for (JsonObject y : ratingsOf(num(p, "id"))) if (num(y, "client_id") == num(u, "id")) x = y;
            if (x == null) {
                x = new JsonObject();
                x.addProperty("client_id", num(u, "id"));
                x.addProperty("place_id", num(p, "id"));
                insert("ratings", x);
            } else x.addProperty("created_at", now());
            x.addProperty("rating", rate);
            x.addProperty("comment", r.s("comment"));
            r.message = "Thank you for your review";
            return reviewOut(x);
        });
        on("POST", "/v1/client/places/{id}/report", r -> {
            JsonObject u = me(r), p = need("places", r.pathInt(0), "Place");
            JsonObject reason = find("reasons", r.i("reason_id"));
            if (reason == null) throw fail("Choose a reason for the report");
            JsonObject x = new JsonObject();
            x.addProperty("user_id", num(u, "id"));
            x.addProperty("place_id", num(p, "id"));
            x.addProperty("reason_id", num(reason, "id"));
            x.addProperty("reason", str(reason, "title_en"));
            set(r, x, "details");
            insert("reports", x);
            r.message = "Thank you, your report was sent";
            return null;
        });

        // notifications: a client's on the client path, an owner's on the owner path
        Handler myNotifications = r -> {
            List<JsonObject> rows = notifications(num(me(r), "id"));
            rows.sort(Comparator.comparingInt((JsonObject n) -> num(n, "id")).reversed());
            return page(r, rows, n -> {
                JsonObject o = n.deepCopy();
                o.remove("user_id");
                return o;
            });
        };
        on("GET", "/v1/client/notifications", myNotifications);
        on("GET", "/v1/owner/notifications", r -> {
            owner(r);
            return myNotifications.handle(r);
        });
        on("POST", "/v1/notifications/{id}", r -> {
            JsonObject n = need("notifications", r.pathInt(0), "Notification");
            if (num(n, "user_id") != num(me(r), "id")) throw new ApiError(404, "Notification not found");
            n.addProperty("seen", true);
            n.addProperty("read_at", now());
            return null;
        });

        // conversations: a client talks to a place; the owner answers as the place
        on("GET", "/v1/client/conversations", r -> {
            int clientId = num(me(r), "id");
            return page(r, chatsSorted(c -> num(c, "client_id") == clientId), this::chatOut);
        });
        on("GET", "/v1/owner/conversations", r -> {
            int placeId = num(ownerPlace(r), "id");
            return page(r, chatsSorted(c -> num(c, "place_id") == placeId), this::chatOut);
        });
        on("GET", "/v1/client/conversations/{place_id}/show", r -> {
            need("places", r.pathInt(0), "Place");
            return messagesPage(r, conversation(num(me(r), "id"), r.pathInt(0), false));
        });
        on("GET", "/v1/owner/conversations/{client_id}/show", r -> {
            int placeId = num(ownerPlace(r), "id");
            return messagesPage(r, conversation(r.pathInt(0), placeId, false));
        });
        on("POST", "/v1/client/conversations/{place_id}/send", r -> {
            JsonObject u = me(r), p = need("places", r.pathInt(0), "Place");
            JsonObject m = addMessage(conversation(num(u, "id"), num(p, "id"), true), r.s("message"), "client", num(u, "id"));
            if (num(p, "owner_id") > 0)
                notify(num(p, "owner_id"), "new_message_in_chat", num(u, "id"), str(u, "name"), str(u, "avatar"), str(u, "name"), str(m, "message"));
            r.message = "Sent";
            return m;
        });
        on("POST", "/v1/owner/conversations/{client_id}/send", r -> {
            JsonObject u = owner(r), p = ownerPlace(r), client = need("users", r.pathInt(0), "Client");
            JsonObject m = addMessage(conversation(num(client, "id"), num(p, "id"), true), r.s("message"), "owner", num(u, "id"));
            notify(num(client, "id"), "new_message_in_chat", num(p, "id"), tr(p, "name"), str(p, "logo"), tr(p, "name"), str(m, "message"));
            r.message = "Sent";
            return m;
        });

        // owner: place, photos, events, offers, statistics
        on("GET", "/owner/place/show", r -> placeOut(ownerPlace(r)));
        on("POST", "/v1/owner/place/update", r -> {
            JsonObject p = ownerPlace(r);
            if (r.has("name_en") && empty(r.s("name_en")) && empty(r.s("name_ar"))) throw fail("The place name is required");
            if (r.i("category_id") > 0 && find("categories", r.i("category_id")) == null) throw fail("Choose a category");
            if (r.i("subcategory_id") > 0 && find("categories", r.i("subcategory_id")) == null) throw fail("Choose a sub-category");
            checkArea(r);
            set(r, p, "name_en", "name_ar", "address_en", "address_ar", "about_en", "about_ar", "open_time_at", "close_time_at",
                    "logo", "cover", "services_list_pdf");
            set(r, p, LINKS);
            setDoubles(r, p, "lat", "lng");
            setInts(r, p, "category_id", "subcategory_id", "governorate_id", "state_id");
            if (!r.list("services").isEmpty()) p.add("services", ints(r.list("services")));
            if (!r.list("photos").isEmpty()) p.add("photos", photoRows(r.list("photos")));
            List<Map<String, String>> third = r.rows("third_party_services");
            if (!third.isEmpty()) {
                JsonArray a = new JsonArray();
                for (Map<String, String> row : third) {
                    JsonObject x = new JsonObject();
                    x.addProperty("id", (int) Double.parseDouble(row.get("id")));
                    x.addProperty("url", row.get("url"));
                    a.add(x);
                }
                p.add("third_party_services", a);
            }
            p.addProperty("updated_by_owner", 1);
            p.addProperty("updated_at", now());
            r.message = "Your place was updated";
            return placeOut(p);
        });
        on("POST", "/v1/owner/place/photos/upload", r -> {
            JsonObject u = owner(r);
            Req.Part f = r.file("photo") != null ? r.file("photo") : r.file(null);
            if (f == null || f.data.length == 0) throw fail("The photo field is required");
            JsonObject ph = new JsonObject();
            ph.addProperty("file_name", store(f));
            ph.addProperty("owner_id", num(u, "id"));
            insert("photos", ph);
            JsonObject o = new JsonObject();
            copy(ph, o, "id", "file_name");
            r.message = "Uploaded";
            return o;
        });
        on("DELETE", "/v1/owner/place/photos/{id}/delete", r -> {
            JsonObject u = owner(r), ph = need("photos", r.pathInt(0), "Photo");
            if (num(ph, "owner_id") != num(u, "id")) throw new ApiError(403, "This photo is not yours");
            t("photos").remove(ph);
            for (JsonObject p : t("places")) {
                JsonArray a = arr(p, "photos");
                for (int i = a.size() - 1; i >= 0; i--) if (num(a.get(i).getAsJsonObject(), "id") == num(ph, "id")) a.remove(i);
            }
            for (JsonObject f : t("offers")) arr(f, "photos").remove(ph.get("file_name"));
            r.message = "Deleted";
            return null;
        });
        on("POST", "/v1/owner/events/new", r -> {
            JsonObject u = owner(r), place = ownerPlace(r);
            List<String> errs = new ArrayList<>();
            if (empty(r.s("name_en")) && empty(r.s("name_ar"))) errs.add("The event name is required");
            if (empty(r.s("start_date_at"))) errs.add("The start date is required");
            if (empty(r.s("end_date_at"))) errs.add("The end date is required");
            check(errs);
            checkArea(r);
            JsonObject e = new JsonObject();
            e.addProperty("owner_id", num(u, "id"));
            e.addProperty("place_id", num(place, "id"));
            e.addProperty("category_id", EVENTS_CATEGORY);
            setInts(r, e, "subcategory_id", "governorate_id", "state_id");
            set(r, e, "name_en", "name_ar", "about_en", "about_ar", "address_en", "address_ar", "open_time_at", "close_time_at",
                    "start_date_at", "end_date_at", "services_list_pdf", "logo", "cover");
            set(r, e, LINKS);
            setDoubles(r, e, "lat", "lng");
            e.add("services", ints(r.list("services")));
            e.add("photos", photoRows(r.list("photos")));
            JsonArray sponsors = new JsonArray();
            for (Map<String, String> row : r.rows("sponsors")) {
                JsonObject sp = new JsonObject();
                sp.addProperty("id", empty(row.get("id")) ? 0 : (int) Double.parseDouble(row.get("id")));
                sp.addProperty("photo", row.get("photo"));
                sp.addProperty("url", row.get("url"));
                sponsors.add(sp);
            }
            e.add("sponsors", sponsors);
            e.addProperty("verified_by_admin", 1);
            e.addProperty("from_app", 1);
            e.addProperty("featured", 0);
            e.addProperty("updated_at", now());
            insert("places", e);
            notifyFollowers(place, "new_event_in_place", num(e, "id"), "New event", tr(place, "name") + " added an event: " + tr(e, "name"));
            r.message = "Your event was added";
            return placeOut(e);
        });
        on("DELETE", "/v1/owner/events/{id}/delete", r -> {
            JsonObject u = owner(r), e = placeOrEvent(r.pathInt(0), true);
            if (num(e, "owner_id") != num(u, "id")) throw new ApiError(403, "This event is not yours");
            t("places").remove(e);
            r.message = "The event was deleted";
            return null;
        });
        on("POST", "/v1/owner/offers/new", r -> {
            JsonObject place = ownerPlace(r);
            List<String> errs = new ArrayList<>();
            if (empty(r.s("title_en")) && empty(r.s("title_ar"))) errs.add("The offer name is required");
            if (empty(r.s("amount"))) errs.add("The price is required");
            if (empty(r.s("expired_at"))) errs.add("The expiry date is required");
            check(errs);
            JsonObject f = new JsonObject();
            f.addProperty("place_id", num(place, "id"));
            set(r, f, "title_en", "title_ar", "description_en", "description_ar", "amount", "start_at", "expired_at", "details_pdf");
            JsonArray photos = new JsonArray();
            for (JsonElement ph : photoRows(r.list("photos"))) photos.add(ph.getAsJsonObject().get("file_name"));
            f.add("photos", photos);
            f.addProperty("updated_at", now());
            insert("offers", f);
            notifyFollowers(place, "new_offer_in_place", num(f, "id"), "New offer", tr(place, "name") + " added an offer: " + tr(f, "title"));
            r.message = "Your offer was added";
            return offerOut(f);
        });
        on("DELETE", "/v1/owner/offers/{id}/delete", r -> {
            JsonObject place = ownerPlace(r), f = need("offers", r.pathInt(0), "Offer");
            if (num(f, "place_id") != num(place, "id")) throw new ApiError(403, "This offer is not yours");
            t("offers").remove(f);
            r.message = "The offer was deleted";
            return null;
        });
        on("GET", "/v1/owner/statistics", r -> {
            JsonObject p = ownerPlace(r);
            int id = num(p, "id");
            JsonObject o = new JsonObject();
            o.addProperty("visits_count", num(p, "visits"));
            o.addProperty("favors_count", filter("users", x -> listHas(x, "favorites", id)).size());
            o.addProperty("followers_count", filter("users", x -> listHas(x, "followings", id)).size());
            o.addProperty("ratings_count", ratingsOf(id).size());
            o.addProperty("events_count", filter("places", x -> isEvent(x) && num(x, "place_id") == id).size());
            o.addProperty("offers_count", filter("offers", x -> num(x, "place_id") == id).size());
            return o;
        });
    }
}
