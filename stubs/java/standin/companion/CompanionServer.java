package standin.companion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the companion SDK's servers (tv.belsario), which can't be had here: the config
 * service ({@code GET /v1/apps/{appId}/remote/android?seed=&remote_device_id=} and the applet
 * config {@code GET /v1/apps/{appId}/applet/firetv}), the external-IP lookup
 * ({@code GET /v1/ip} -> {"externalIpAddress": ...}, also answered at {@code /ip}) and the two
 * metrics endpoints ({@code GET /metrics/belsario?data=} and {@code GET /metrics/mixpanel/track?data=},
 * data = base64 of {"event", "properties"}). It answers from
 * {@code standin/companion/companion-data.json} on the class path (per app id, else "default";
 * "{base}" in the data becomes {@link #baseUrl()}), and keeps the config requests and the metrics
 * events it received.
 * <p>
 * The SDK reaches it through its own setting for another host, URL mode PROXY_HOST with {@link #proxyHost()}:
 * given to {@code BelsarioOptions.Builder().setConfigServiceProxyHost(...)} at init, or, after an init that had
 * none (the app's), set on {@code ConfigFetcher.urlMode} and {@code ConfigFetcher.proxyConfigServiceHost}
 * before the SDK's next config fetch (when the phone joins a Wi-Fi network).
 */
public final class CompanionServer {

    private static final Pattern REMOTE_CONFIG = Pattern.compile("^(?:/v1)?/apps/([^/]+)/remote/android/?$");
    private static final Pattern APPLET_CONFIG = Pattern.compile("^(?:/v1)?/apps/([^/]+)/applet/firetv/?$");
    private static final Pattern IP = Pattern.compile("^(?:/v1)?/ip/?$");
    private static final Pattern METRICS = Pattern.compile("^/metrics/(belsario|mixpanel/track)/?$");

    private final HttpServer http;
    private final String baseUrl;
    private final JsonObject data;
    private final List<String> configRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> metricsEvents = Collections.synchronizedList(new ArrayList<>());

    private CompanionServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        this.data = data;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static CompanionServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            CompanionServer server = new CompanionServer(http, loadData());
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-companion");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in companion server could not start", e);
        }
    }

    /** Base URL without a trailing slash, e.g. {@code http://127.0.0.1:PORT}. */
    public String baseUrl() { return baseUrl; }

    /** The host:port to give the SDK as its config service proxy host. */
    public String proxyHost() { return "127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Paths (with query) of the config requests received so far. */
    public List<String> configRequests() {
        synchronized (configRequests) { return new ArrayList<>(configRequests); }
    }

    /** Metrics events received so far: {"destination", "event", "properties"}. */
    public List<JsonObject> metricsEvents() {
        synchronized (metricsEvents) { return new ArrayList<>(metricsEvents); }
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = CompanionServer.class.getResourceAsStream("/standin/companion/companion-data.json")) {
            if (in == null) throw new IllegalStateException("standin/companion/companion-data.json not on the class path");
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Matcher m;
            if ((m = REMOTE_CONFIG.matcher(path)).matches()) {
                configRequests.add(ex.getRequestURI().toString());
                JsonObject config = pick(data.getAsJsonObject("remoteConfig"), m.group(1));
                if (config == null) { send(ex, 404, error("unknown app")); return; }
                send(ex, 200, withBase(config.toString()));
            } else if ((m = APPLET_CONFIG.matcher(path)).matches()) {
                configRequests.add(ex.getRequestURI().toString());
                JsonObject config = pick(data.getAsJsonObject("appletConfig"), m.group(1));
                if (config == null) { send(ex, 404, error("unknown app")); return; }
                send(ex, 200, withBase(config.toString()));
            } else if (IP.matcher(path).matches()) {
                JsonObject ip = new JsonObject();
                ip.addProperty("externalIpAddress", data.get("externalIpAddress").getAsString());
                send(ex, 200, ip.toString());
            } else if ((m = METRICS.matcher(path)).matches()) {
                String encoded = query.get("data");
                if (encoded == null) { send(ex, 400, "{\"status\":0,\"error\":\"missing data\"}"); return; }
                JsonObject payload = JsonParser.parseString(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject record = new JsonObject();
                record.addProperty("destination", m.group(1).startsWith("mixpanel") ? "mixpanel" : "belsario");
                record.addProperty("event", payload.has("event") ? payload.get("event").getAsString() : "");
                record.add("properties", payload.has("properties") && payload.get("properties").isJsonObject() ? payload.getAsJsonObject("properties") : new JsonObject());
                metricsEvents.add(record);
                send(ex, 200, "{\"status\":1}");
            } else {
                send(ex, 404, error("not found: " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e.getMessage())));
        }
    }

    /** The entry for the app id, else "default". */
    private static JsonObject pick(JsonObject byApp, String appId) {
        if (byApp.has(appId) && byApp.get(appId).isJsonObject()) return byApp.getAsJsonObject(appId);
        return byApp.has("default") ? byApp.getAsJsonObject("default") : null;
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private String withBase(String json) {
        return json.replace("{base}", baseUrl);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
