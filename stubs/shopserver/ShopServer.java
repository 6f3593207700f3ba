// Stand-in for the shop's server (which cannot be had): serves the shop API, the H5 package zip, images and
// shop pages over HTTPS on this machine for the start and the tests. Replies are built from the data files
// under stubs/data (system property "shop.server.data") and from each request's parameters.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern KEYS = Pattern.compile("keys(?:\\[(\\d*)\\])?");
    private static final Pattern PAGE = Pattern.compile("/(?:shop/(\\d+)/)?(?:pages/)?([A-Za-z0-9_]+)(?:\\.html)?");
    private static final Pattern ZIP = Pattern.compile("/h5/shopcore-(\\d+)(?:_debug)?\\.zip");
    private static final Pattern FILE = Pattern.compile("[A-Za-z0-9_-][A-Za-z0-9_.-]*");

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Path data;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    private ShopServer(int port) throws Exception {
        data = Paths.get(System.getProperty("shop.server.data", "stubs/data"));
        char[] pass = System.getProperty("shop.server.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(
                Paths.get(System.getProperty("shop.server.keystore", "target/shop-server/server.p12")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("shop server failed to start: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String host() { return "127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Requests served so far, oldest first. Each map holds "method", "path", "query" (decoded), "form.NAME"
     * for each form field and "header.NAME" (lower case) for each header.
     */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println(s.host());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> query = parseForm(rawQuery);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : Map.of();
            record(ex, method, path, rawQuery, form);
            boolean get = method.equals("GET") || method.equals("HEAD");
            String mchId = mchId(ex, query);
            Matcher m;
            if (get && path.equals("/api/prod/shopStyleConfig")) {
                json(ex, shopStyle(shop(mchId)));
            } else if (get && path.equals("/api/prod/sqlangchoose")) {
                json(ex, languages(shop(mchId)));
            } else if (get && path.equals("/api/social/getshopfrontconfig")) {
                JsonObject r = ok();
                r.addProperty("showType", shop(mchId).get("showType").getAsInt());
                json(ex, r);
            } else if (get && path.equals("/api/globalconf/businessconfiglist")) {
                json(ex, businessConfig(query, hostOf(ex), mchId));
            } else if (method.equals("POST") && path.equals("/api/usercenter/cloudapilogin")) {
                json(ex, login(form, ex, mchId));
            } else if (get && (m = ZIP.matcher(path)).matches() && Integer.parseInt(m.group(1)) == packageVersion()) {
                send(ex, 200, "application/zip", h5Zip());
            } else if (get && path.startsWith("/img/") && FILE.matcher(path.substring(5)).matches()
                    && Files.isRegularFile(data.resolve("img").resolve(path.substring(5)))) {
                Path f = data.resolve("img").resolve(path.substring(5));
                send(ex, 200, contentType(f.toString()), Files.readAllBytes(f));
            } else if (get && (m = PAGE.matcher(path)).matches()
                    && Files.isRegularFile(data.resolve("pages").resolve(m.group(2) + ".html"))) {
                String id = m.group(1) != null ? m.group(1) : mchId;
                String html = Files.readString(data.resolve("pages").resolve(m.group(2) + ".html"))
                        .replace("{{page}}", m.group(2)).replace("{{mchId}}", id)
                        .replace("{{shopName}}", shop(id).get("name").getAsString());
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("not found: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            JsonObject r = new JsonObject();
            r.addProperty("status", 500);
            r.addProperty("msg", String.valueOf(e));
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void record(HttpExchange ex, String method, String path, String rawQuery, Map<String, String> form) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("method", method);
        r.put("path", path);
        r.put("query", rawQuery == null ? "" : decode(rawQuery));
        form.forEach((k, v) -> r.put("form." + k, v));
        ex.getRequestHeaders().forEach((k, v) -> r.put("header." + k.toLowerCase(), String.join(",", v)));
        requests.add(Collections.unmodifiableMap(r));
    }

    // ---- replies ----

    /** Style of the shop: {"status":200,"shopStyle":{"config":{...}},"prodSearchListConfig":{...}}. */
    private JsonObject shopStyle(JsonObject shop) {
        JsonObject r = ok();
        JsonObject style = new JsonObject();
        style.add("config", shop.get("style"));
        r.add("shopStyle", style);
        r.add("prodSearchListConfig", shop.get("prodSearchListConfig"));
        return r;
    }

    /** Languages of the shop; the default is the one marked defaultLang, else the first. */
    private JsonObject languages(JsonObject shop) {
        JsonArray langs = shop.getAsJsonArray("languages");
        String def = langs.size() > 0 ? langs.get(0).getAsJsonObject().get("langCode").getAsString() : "";
        for (JsonElement e : langs) {
            JsonObject l = e.getAsJsonObject();
            if (l.has("defaultLang") && l.get("defaultLang").getAsBoolean()) def = l.get("langCode").getAsString();
        }
        JsonObject r = ok();
        r.add("data", langs);
        r.addProperty("firstLanguage", shop.has("firstLanguage") ? shop.get("firstLanguage").getAsInt() : 0);
        r.addProperty("defaultLangCode", def);
        return r;
    }

    /**
     * Only the keys the request names (keys[0], keys[1]... or keys=a,b). Values come from businessconfig.json
     * with {host}, {mchId} and {res} filled in; an object value is sent as a JSON string, as the app reads it.
     */
    private JsonObject businessConfig(Map<String, String> query, String host, String mchId) throws IOException {
        JsonObject all = readJson("businessconfig.json");
        TreeMap<Integer, String> indexed = new TreeMap<>();
        List<String> asked = new ArrayList<>();
        query.forEach((k, v) -> {
            Matcher m = KEYS.matcher(k);
            if (m.matches() && m.group(1) != null && !m.group(1).isEmpty()) indexed.put(Integer.parseInt(m.group(1)), v);
            else if (m.matches()) asked.add(v);
        });
        asked.addAll(0, indexed.values());
        String res = String.valueOf(packageVersion());
        JsonObject configs = new JsonObject();
        for (String key : String.join(",", asked).split(",")) {
            key = key.trim();
            if (key.startsWith("_") || !all.has(key)) continue;
            JsonElement v = fill(all.get(key), host, mchId, res);
            configs.addProperty(key, v.isJsonPrimitive() ? v.getAsString() : GSON.toJson(v));
        }
        JsonObject r = ok();
        r.add("configs", configs);
        return r;
    }

    private static JsonElement fill(JsonElement e, String host, String mchId, String res) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey().replace("{mchId}", mchId), fill(en.getValue(), host, mchId, res));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(fill(x, host, mchId, res)));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.equals("{res}")) return new JsonPrimitive(Integer.parseInt(res));
            return new JsonPrimitive(s.replace("{host}", host).replace("{mchId}", mchId).replace("{res}", res));
        }
        return e;
    }

    /** Account for the openId inside the form field __KEY_POST_DATA: from accounts.json, else made from the openId. */
    private JsonObject login(Map<String, String> form, HttpExchange ex, String mchId) throws Exception {
        String post = form.get("__KEY_POST_DATA");
        JsonObject in = post == null ? null : JsonParser.parseString(post).getAsJsonObject();
        String openId = in != null && in.has("openId") ? in.get("openId").getAsString() : "";
        if (openId.isEmpty()) {
            JsonObject r = new JsonObject();
            r.addProperty("status", 400);
            r.addProperty("msg", "openId is required");
            return r;
        }
        JsonObject account = null;
        for (JsonElement e : readJson("accounts.json").getAsJsonArray("accounts")) {
            if (openId.equals(e.getAsJsonObject().get("openId").getAsString())) account = e.getAsJsonObject();
        }
        int userId = account != null ? account.get("userId").getAsInt() : 100000 + (openId.hashCode() & 0x7fffffff) % 900000;
        String deviceId = ex.getRequestHeaders().getFirst("deviceid");
        JsonObject r = ok();
        r.addProperty("userId", userId);
        r.addProperty("openId", openId);
        r.addProperty("unionId", account != null && account.has("unionId") ? account.get("unionId").getAsString() : "");
        String seed = openId + ":" + userId + ":" + mchId + ":" + System.nanoTime();
        r.addProperty("AccessToken", "at" + sha256(seed).substring(0, 30));
        r.addProperty("loginSession", "ls" + sha256("session:" + seed).substring(0, 30));
        r.addProperty("cookieId", deviceId == null ? "" : deviceId);
        r.addProperty("deviceId", deviceId == null ? "" : deviceId);
        return r;
    }

    /** The H5 package: the folder data/h5 (www/info.json, www/pages/...) zipped. */
    private byte[] h5Zip() throws IOException {
        Path root = data.resolve("h5");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                if (p.equals(root)) continue;
                String name = root.relativize(p).toString().replace('\\', '/');
                boolean dir = Files.isDirectory(p);
                zip.putNextEntry(new ZipEntry(dir ? name + "/" : name));
                if (!dir) zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private int packageVersion() throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve("h5/www/info.json")))
                .getAsJsonObject().get("resVersion").getAsInt();
    }

    // ---- helpers ----

    /** The shop's mchId: query mchId/mchid, else header app-key (the app's mchId), else shops.json's default. */
    private String mchId(HttpExchange ex, Map<String, String> query) throws IOException {
        for (String v : new String[]{query.get("mchId"), query.get("mchid"), ex.getRequestHeaders().getFirst("app-key")}) {
            if (v != null && v.matches("\\d+") && !v.equals("0")) return v;
        }
        return readJson("shops.json").get("default").getAsString();
    }

    /** The shop's entry in shops.json laid over the "*" entry that holds what every shop shares. */
    private JsonObject shop(String mchId) throws IOException {
        JsonObject shops = readJson("shops.json").getAsJsonObject("shops");
        JsonObject shop = shops.getAsJsonObject("*").deepCopy();
        if (shops.has(mchId)) shops.getAsJsonObject(mchId).entrySet().forEach(e -> shop.add(e.getKey(), e.getValue()));
        return shop;
    }

    private JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(data.resolve(name))).getAsJsonObject();
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("status", 200);
        r.addProperty("msg", "success");
        r.addProperty("server_time", String.valueOf(System.currentTimeMillis() / 1000));
        return r;
    }

    private String hostOf(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? host() : h;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            if (!k.isEmpty()) m.put(k, i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String sha256(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }
}
