// Stand-in for the app's API server (test.api.example, test.api.service.example, test.api.video.example, test.log.example): not the real server.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app's API, log, media, cover and apk server on 127.0.0.1:80 (HTTP) and :443 (HTTPS), one handler
 * for every host name, dispatching on the path. State lives in static fields until {@link #reset()}.
 */
public final class ApiStandIn {
    /** Codes the client treats as failure (its Constants.FAILURE_CODES), and the token-expired one. */
    public static final String OK = "A0000", BAD_REQUEST = "S0001", NOT_ALLOWED = "U0002", TOKEN_EXPIRED = "T0001";
    public static final long DEFAULT_TOKEN_LIFETIME_MILLIS = 5 * 60_000L, DEFAULT_MEDIA_URL_LIFETIME_MILLIS = 10 * 60_000L;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern MEDIA = Pattern.compile("/media/(\\d+)\\.mp4");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private static JsonObject catalogue;
    private static final Map<Long, JsonObject> VIDEOS = new LinkedHashMap<>();

    private static final class Token {
        final String udid;
        volatile long expires;

        Token(String udid, long expires) { this.udid = udid; this.expires = expires; }
    }

    // Tokens keep their udid binding across reset(), so an app that still holds one gets T0001, not garbage.
    private static final Map<String, Token> TOKENS = new HashMap<>();

    private static long urlSerial, minUrlSerial, nextCommentId;
    private static boolean feedEmpty;
    private static String latestVersion, latestUrl;
    private static final Map<String, Integer> tokenCounts = new HashMap<>(), hits = new HashMap<>(), feedCursors = new HashMap<>();
    private static final Map<Long, List<JsonObject>> comments = new HashMap<>();
    private static final Map<String, LinkedHashMap<Long, Long>> favourites = new HashMap<>();
    private static final Map<String, Map<Long, Integer>> moods = new HashMap<>(), shares = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> reports = new HashMap<>();
    private static final Map<Long, Integer> views = new HashMap<>(), forbidden = new HashMap<>(), completes = new HashMap<>();
    private static final List<Map<String, Object>> logRecords = new ArrayList<>();
    private static int logRejected;

    static {
        loadCatalogue();
        reset();
    }

    private ApiStandIn() { }

    // ---------------------------------------------------------------- start / stop

    /**
     * Binds 127.0.0.1:80 and :443; a no-op when already running. The HTTPS key comes from -Dstub.api.keystore
     * (default target/stub-api.jks, which the build makes) with -Dstub.api.keystore.password (default changeit).
     */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        try {
            SSLContext ssl = sslContext();
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            // Each server starts right after it is bound: an unstarted HttpServer keeps its port even after stop().
            http = serve(HttpServer.create(new InetSocketAddress(loopback, 80), 64));
            HttpsServer s = HttpsServer.create(new InetSocketAddress(loopback, 443), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https = serve(s);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("API stand-in could not start: " + e, e);
        }
    }

    private static <S extends HttpServer> S serve(S server) {
        server.createContext("/", ApiStandIn::handle);
        server.setExecutor(pool);
        server.start();
        return server;
    }

    /** Stops both listeners; the state stays (see {@link #reset()}). */
    public static synchronized void stop() {
        for (HttpServer server : new HttpServer[] {http, https}) {
            if (server != null) {
                server.stop(0);
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        http = https = null;
        pool = null;
    }

    public static synchronized boolean isRunning() { return http != null; }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.api.keystore", "target/stub-api.jks");
        char[] password = System.getProperty("stub.api.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- state for tests

    /** Clears all per-udid and per-video state and settings; issued tokens keep their udid (they may still expire). */
    public static synchronized void reset() {
        feedEmpty = false;
        latestVersion = latestUrl = null;
        logRejected = 0;
        for (Map<?, ?> m : new Map<?, ?>[] {tokenCounts, hits, feedCursors, comments, favourites, moods, shares, reports,
                views, forbidden, completes}) {
            m.clear();
        }
        logRecords.clear();
        nextCommentId = 1;
        for (JsonElement e : catalogue.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            long cid = c.remove("cid").getAsLong();
            c.addProperty("comment_id", nextCommentId++);
            c.addProperty("user_icon", userIcon());
            comments.computeIfAbsent(cid, k -> new ArrayList<>()).add(0, c);
        }
    }

    /** Makes every token issued so far expired: the next call with one gets T0001. */
    public static synchronized void expireTokens() { TOKENS.values().forEach(t -> t.expires = System.currentTimeMillis() - 1); }

    /** Number of /token/request/ calls for this udid since reset(). */
    public static synchronized int tokensIssued(String udid) { return tokenCounts.getOrDefault(udid, 0); }

    /** Number of requests for a path (e.g. "/api/video/feed/"), on any host, since reset(). */
    public static synchronized int hits(String path) { return hits.getOrDefault(path, 0); }

    /** An empty feed (an empty array) while set. */
    public static synchronized void setFeedEmpty(boolean empty) { feedEmpty = empty; }

    /** Every play URL handed out so far answers 403 from now on; video/get/one (and new pages) hand out fresh ones. */
    public static synchronized void expireMediaUrls() { minUrlSerial = urlSerial; }

    /** How many media requests for this vid got 403. */
    public static synchronized int mediaForbidden(long vid) { return forbidden.getOrDefault(vid, 0); }

    /** Overrides the latest version and/or its URL (null keeps the catalogue's value). */
    public static synchronized void setLatestVersion(String version, String url) {
        latestVersion = version;
        latestUrl = url;
    }

    /** Vids in the catalogue, in feed order. */
    public static List<Long> catalogueVids() { return new ArrayList<>(VIDEOS.keySet()); }

    /** Favourite vids of a udid, newest first. */
    public static synchronized List<Long> favourites(String udid) {
        List<Long> out = new ArrayList<>();
        favouritesNewestFirst(udid).forEach(e -> out.add(e.getKey()));
        return out;
    }

    /** The mood a udid set on a video, or null. */
    public static synchronized Integer mood(String udid, long vid) { return moods.getOrDefault(udid, new HashMap<>()).get(vid); }

    /** Reports of a udid as sent (vid, report_id like "1,3", app_version, pcid, model, network, report_reason). */
    public static synchronized List<Map<String, Object>> reports(String udid) { return new ArrayList<>(reports.getOrDefault(udid, List.of())); }

    public static synchronized int views(long vid) { return views.getOrDefault(vid, 0); }

    public static synchronized int viewCompletes(long vid) { return completes.getOrDefault(vid, 0); }

    /** Share counts of a udid by vid. */
    public static synchronized Map<Long, Integer> shares(String udid) { return new HashMap<>(shares.getOrDefault(udid, Map.of())); }

    /** Comments of a cid, newest first (udid, nick_name, user_icon, comment_id, content, add_time). */
    public static synchronized List<Map<String, Object>> comments(long cid) {
        List<Map<String, Object>> out = new ArrayList<>();
        comments.getOrDefault(cid, List.of()).forEach(c -> out.add(toMap(c)));
        return out;
    }

    /** Accepted log records (the posted JSON objects, integral numbers as Long), oldest first. */
    public static synchronized List<Map<String, Object>> logRecords() { return new ArrayList<>(logRecords); }

    /** Log posts refused for a wrong chk. */
    public static synchronized int logRejected() { return logRejected; }

    /** The bytes /media/&lt;vid&gt;.mp4 serves (as many as the video's "size"), or null for an unknown vid. */
    public static byte[] mediaBytes(long vid) {
        JsonObject v = VIDEOS.get(vid);
        return v == null ? null : noise(vid, v.get("size").getAsInt(), new byte[] {0, 0, 0, 12, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
    }

    /** Deterministic bytes (xorshift from the seed) after a header. */
    private static byte[] noise(long seed, int size, byte[] header) {
        byte[] b = new byte[size];
        long x = seed * 0x9E3779B97F4A7C15L + 1;
        for (int i = 0; i < size; i++) {
            x ^= x << 13;
            x ^= x >>> 7;
            x ^= x << 17;
            b[i] = i < header.length ? header[i] : (byte) x;
        }
        return b;
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (ApiStandIn.class) {
                hits.merge(path, 1, Integer::sum);
            }
            Matcher media = MEDIA.matcher(path);
            if (path.equals("/token/request/")) {
                token(ex);
            } else if (path.startsWith("/api/")) {
                api(ex, path);
            } else if (path.equals("/log/")) {
                log(ex);
            } else if (media.matches()) {
                media(ex, Long.parseLong(media.group(1)));
            } else if (path.startsWith("/cover/") && path.endsWith(".png")) {
                sendRanged(ex, PNG, "image/png");
            } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                sendRanged(ex, noise(path.hashCode(), 64 * 1024, new byte[] {'P', 'K', 3, 4}), "application/vnd.android.package-archive");
            } else {
                send(ex, 404, "text/plain", "no such path: " + path);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    /** POST /token/request/ (plat, udid, uid): plain JSON reply with a fresh token bound to the udid. */
    private static void token(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex, true);
        String udid = form.get("udid");
        if (udid == null || udid.length() < 16) {
            send(ex, 400, "text/plain", "udid of at least 16 characters needed");
            return;
        }
        String token = StandInCrypto.randomHex(20);
        synchronized (ApiStandIn.class) {
            TOKENS.put(token, new Token(udid, System.currentTimeMillis() + DEFAULT_TOKEN_LIFETIME_MILLIS));
            tokenCounts.merge(udid, 1, Integer::sum);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(envelope(OK, "ok", data)));
    }

    /** An encrypted endpoint: form token + data; the reply is {"data": hex(AES(envelope))} with the token sent. */
    private static void api(HttpExchange ex, String path) throws Exception {
        Map<String, String> form = form(ex, true);
        String token = form.get("token");
        Token t;
        synchronized (ApiStandIn.class) {
            t = token == null ? null : TOKENS.get(token);
        }
        if (t == null) {
            // Without the udid there is no IV to answer with.
            send(ex, 401, "text/plain", "unknown token");
            return;
        }
        JsonObject reply;
        if (t.expires <= System.currentTimeMillis()) {
            reply = envelope(TOKEN_EXPIRED, "token expired", null);
        } else {
            try {
                String text = form.get("data");
                JsonElement req = text == null || text.isEmpty() ? new JsonObject()
                        : JsonParser.parseString(StandInCrypto.decrypt(token.substring(0, 32), t.udid.substring(0, 16), text));
                if (!req.isJsonObject()) {
                    throw new ApiError(BAD_REQUEST, "data is no JSON object");
                }
                JsonElement data;
                synchronized (ApiStandIn.class) {
                    data = route(path, t.udid, req.getAsJsonObject());
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "no such path: " + path);
                    return;
                }
                reply = envelope(OK, "ok", data);
            } catch (ApiError e) {
                reply = envelope(e.code, e.getMessage(), null);
            } catch (RuntimeException e) {
                reply = envelope(BAD_REQUEST, "bad request: " + e, null);
            }
        }
        JsonObject outer = new JsonObject();
        outer.addProperty("data", StandInCrypto.encrypt(token.substring(0, 32), t.udid.substring(0, 16), asciiJson(reply)));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(outer));
    }

    private static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) { super(msg); this.code = code; }
    }

    /** The reply's "data" value for an encrypted path, or null for an unknown path. Runs under the class lock. */
    private static JsonElement route(String path, String udid, JsonObject req) {
        JsonObject done = new JsonObject();
        switch (path) {
            case "/api/comment/get/": {
                List<JsonObject> list = comments.getOrDefault(num(req, "cid"), List.of());
                long below = has(req, "start_id") ? num(req, "start_id") : Long.MAX_VALUE;
                JsonArray page = new JsonArray();
                for (JsonObject c : list) {
                    if (page.size() < length(req, 10) && c.get("comment_id").getAsLong() < below) {
                        page.add(c.deepCopy());
                    }
                }
                return page;
            }
            case "/api/comment/add/": {
                long cid = num(req, "cid");
                String content = has(req, "content") ? req.get("content").getAsString().trim() : "";
                if (VIDEOS.values().stream().noneMatch(v -> v.get("cid").getAsLong() == cid) || content.isEmpty()) {
                    throw new ApiError(BAD_REQUEST, content.isEmpty() ? "empty comment" : "no such cid");
                }
                JsonObject c = new JsonObject();
                c.addProperty("udid", udid);
                c.addProperty("nick_name", catalogue.getAsJsonObject("user").get("nick_name").getAsString() + udid.substring(udid.length() - 4));
                c.addProperty("user_icon", userIcon());
                c.addProperty("comment_id", nextCommentId++);
                c.addProperty("content", content);
                c.addProperty("add_time", System.currentTimeMillis() / 1000);
                comments.computeIfAbsent(cid, k -> new ArrayList<>()).add(0, c);
                return c.deepCopy();
            }
            case "/api/comment/delete/": {
                long id = num(req, "comment_id");
                JsonObject c = comments.values().stream().flatMap(List::stream).filter(x -> x.get("comment_id").getAsLong() == id)
                        .findFirst().orElseThrow(() -> new ApiError(BAD_REQUEST, "no such comment"));
                if (!udid.equals(c.get("udid").getAsString())) {
                    throw new ApiError(NOT_ALLOWED, "only the author may delete a comment");
                }
                comments.values().forEach(list -> list.remove(c));
                done.addProperty("comment_id", id);
                return done;
            }
            case "/api/favorite/toggle/": {
                long vid = vid(req);
                boolean on = !req.has("on") || req.get("on").getAsBoolean();
                LinkedHashMap<Long, Long> favs = favourites.computeIfAbsent(udid, k -> new LinkedHashMap<>());
                if (!on) {
                    favs.remove(vid);
                } else if (!favs.containsKey(vid)) {
                    long last = favs.values().stream().mapToLong(Long::longValue).max().orElse(0);
                    // operation_time is an int of seconds; one per favourite, so paging below it never skips one.
                    favs.put(vid, Math.max(System.currentTimeMillis() / 1000, last + 1));
                }
                done.addProperty("vid", vid);
                done.addProperty("on", on);
                return done;
            }
            case "/api/video/get/favorite/": {
                long below = has(req, "start_time") ? num(req, "start_time") : Long.MAX_VALUE;
                JsonArray page = new JsonArray();
                for (Map.Entry<Long, Long> e : favouritesNewestFirst(udid)) {
                    if (page.size() < length(req, 15) && e.getValue() < below) {
                        JsonObject v = videoJson(e.getKey());
                        v.addProperty("operation_time", e.getValue());
                        page.add(v);
                    }
                }
                return page;
            }
            case "/api/video/get/one/":
                return videoJson(vid(req));
            case "/api/video/view/":
                views.merge(vid(req), 1, Integer::sum);
                return done;
            case "/api/video/view_complete/":
                completes.merge(vid(req), 1, Integer::sum);
                return done;
            case "/api/video/share/":
                shares.computeIfAbsent(udid, k -> new HashMap<>()).merge(vid(req), 1, Integer::sum);
                return done;
            case "/api/video/feed/": {
                JsonArray page = new JsonArray();
                List<Long> vids = catalogueVids();
                int cursor = feedCursors.getOrDefault(udid, 0);
                while (!feedEmpty && page.size() < length(req, 8) && cursor < vids.size()) {
                    page.add(videoJson(vids.get(cursor++)));
                }
                feedCursors.put(udid, cursor);
                return page;
            }
            case "/api/mood/toggle/": {
                long vid = vid(req);
                Map<Long, Integer> m = moods.computeIfAbsent(udid, k -> new HashMap<>());
                if (has(req, "user_mood")) {
                    m.put(vid, req.get("user_mood").getAsInt());
                } else {
                    m.remove(vid);
                }
                done.addProperty("vid", vid);
                done.addProperty("user_mood", m.get(vid));
                return done;
            }
            case "/api/report/category/":
                return catalogue.getAsJsonArray("report_categories").deepCopy();
            case "/api/report/add/": {
                vid(req);
                if (!has(req, "report_id") || req.get("report_id").getAsString().isEmpty()) {
                    throw new ApiError(BAD_REQUEST, "report_id needed");
                }
                reports.computeIfAbsent(udid, k -> new ArrayList<>()).add(toMap(req));
                return done;
            }
            case "/api/user/info/": {
                done.addProperty("icon", userIcon());
                return done;
            }
            case "/api/user_agreement/get/": {
                done.add("doc", catalogue.get("doc"));
                return done;
            }
            case "/api/app_version/get_latest/": {
                JsonObject latest = catalogue.getAsJsonObject("latest").deepCopy();
                if (latestVersion != null) {
                    latest.addProperty("version", latestVersion);
                }
                if (latestUrl != null) {
                    latest.addProperty("url", latestUrl);
                }
                return latest;
            }
            default:
                return null;
        }
    }

    /** POST /log/?sc=android&ts=..&chk=..: a JSON object body, chk as LogSender.sign makes it. */
    private static void log(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex, false);
        String ts = q.get("ts"), chk = q.get("chk");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!"android".equals(q.get("sc")) || ts == null || chk == null || !chk.equals(StandInCrypto.logSign(ts))) {
            synchronized (ApiStandIn.class) {
                logRejected++;
            }
            send(ex, 403, "application/json; charset=utf-8", "{\"code\":\"bad_chk\"}");
            return;
        }
        JsonElement record = parseOrNull(new String(body, StandardCharsets.UTF_8));
        if (record == null || !record.isJsonObject()) {
            send(ex, 400, "application/json; charset=utf-8", "{\"code\":\"bad_body\"}");
            return;
        }
        synchronized (ApiStandIn.class) {
            logRecords.add(toMap(record));
        }
        send(ex, 200, "application/json; charset=utf-8", "{\"code\":\"ok\"}");
    }

    /** GET /media/&lt;vid&gt;.mp4?expires=&amp;n=&amp;sig=: 403 once expired (or revoked by expireMediaUrls). */
    private static void media(HttpExchange ex, long vid) throws IOException {
        byte[] bytes = mediaBytes(vid);
        if (bytes == null) {
            send(ex, 404, "text/plain", "no such video");
            return;
        }
        Map<String, String> q = form(ex, false);
        boolean valid;
        try {
            long expires = Long.parseLong(q.get("expires")), n = Long.parseLong(q.get("n"));
            synchronized (ApiStandIn.class) {
                valid = StandInCrypto.urlSig(vid + "|" + expires + "|" + n).equals(q.get("sig"))
                        && expires > System.currentTimeMillis() && n >= minUrlSerial;
                if (!valid) {
                    forbidden.merge(vid, 1, Integer::sum);
                }
            }
        } catch (RuntimeException e) {
            valid = false;
        }
        if (!valid) {
            send(ex, 403, "text/plain", "play URL expired");
            return;
        }
        sendRanged(ex, bytes, "video/mp4");
    }

    // ---------------------------------------------------------------- helpers

    private static void loadCatalogue() {
        InputStream in = ApiStandIn.class.getClassLoader().getResourceAsStream("stub/api/catalogue.json");
        if (in == null) {
            throw new IllegalStateException("stub/api/catalogue.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : catalogue.getAsJsonArray("videos")) {
            VIDEOS.put(e.getAsJsonObject().get("vid").getAsLong(), e.getAsJsonObject());
        }
    }

    private static String userIcon() {
        return catalogue.getAsJsonObject("user").get("icon").getAsString();
    }

    /** A catalogue video with a fresh play URL, its live comment count and play count. */
    private static JsonObject videoJson(long vid) {
        JsonObject v = VIDEOS.get(vid).deepCopy();
        long expires = System.currentTimeMillis() + DEFAULT_MEDIA_URL_LIFETIME_MILLIS, n = urlSerial++;
        v.addProperty("play_url", v.get("play_url").getAsString() + "?expires=" + expires + "&n=" + n
                + "&sig=" + StandInCrypto.urlSig(vid + "|" + expires + "|" + n));
        v.addProperty("comment_num", comments.getOrDefault(v.get("cid").getAsLong(), List.of()).size());
        v.addProperty("play_num", v.get("play_num").getAsInt() + views.getOrDefault(vid, 0));
        // The cover has the video's shape (the collection grid sizes its items by it).
        v.addProperty("logo_width", v.get("width").getAsInt());
        v.addProperty("logo_height", v.get("height").getAsInt());
        return v;
    }

    private static List<Map.Entry<Long, Long>> favouritesNewestFirst(String udid) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>(favourites.getOrDefault(udid, new LinkedHashMap<>()).entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return list;
    }

    private static long vid(JsonObject req) {
        long vid = num(req, "vid");
        if (!VIDEOS.containsKey(vid)) {
            throw new ApiError(BAD_REQUEST, "no such video");
        }
        return vid;
    }

    private static long num(JsonObject req, String key) {
        if (!has(req, key)) {
            throw new ApiError(BAD_REQUEST, key + " needed");
        }
        return req.get(key).getAsLong();
    }

    private static int length(JsonObject req, int fallback) {
        return has(req, "length") ? Math.max(0, req.get("length").getAsInt()) : fallback;
    }

    private static boolean has(JsonObject req, String key) {
        return req.has(key) && !req.get(key).isJsonNull();
    }

    private static JsonObject envelope(String code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", msg);
        o.addProperty("code", code);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /**
     * JSON with every non-ASCII character and '#' as a \\u escape: the client decodes with the platform charset and
     * cuts the text at its first '#' when stripping the padding.
     */
    private static String asciiJson(JsonElement e) {
        String json = GSON.toJson(e);
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c > 0x7e || c == '#') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static JsonElement parseOrNull(String json) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON object as maps, lists, strings, booleans, Long (integral numbers) and Double. */
    private static Map<String, Object> toMap(JsonElement e) {
        return GSON.fromJson(e, new TypeToken<Map<String, Object>>() { }.getType());
    }

    /** The query's parameters, and with the body too if asked (a url-encoded form). */
    private static Map<String, String> form(HttpExchange ex, boolean body) throws IOException {
        Map<String, String> out = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), out);
        if (body) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), out);
        }
        return out;
    }

    private static void parseForm(String text, Map<String, String> out) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Serves bytes, honouring "Range: bytes=N-" and "bytes=N-M" (206 with Content-Range, 416 past the end). */
    private static void sendRanged(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        long from = 0, to = body.length - 1L;
        int status = 200;
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            if (from >= body.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        send(ex, status, type, Arrays.copyOfRange(body, (int) from, (int) to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
