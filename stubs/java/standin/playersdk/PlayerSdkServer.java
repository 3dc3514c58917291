package standin.playersdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the player SDK's remote services, which can't be had here. A small HTTP server on
 * 127.0.0.1 that answers, from {@code standin/playersdk/playersdk-data.json}, the SDK's
 * GetAppStartupConfig call (customer config, the device type's additionalConfig, test groups).
 * Every other service path (playback resources, licences, PES, QoS) is not served yet and answers
 * 404, which the SDK reports as a service error. Every call is recorded in {@link #calls}. The SDK
 * is pointed here through its own per-API debug overrides ({@code ServiceDebugConfig}).
 */
public final class PlayerSdkServer {

    private final HttpServer http;
    private final String baseUrl;
    private final JsonObject data;
    /** Every call received, as "METHOD path". */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** What each call was answered, as "Service input -> answer". */
    public final List<String> answers = new CopyOnWriteArrayList<>();

    private PlayerSdkServer(HttpServer http, JsonObject data) {
        this.http = http;
        this.data = data;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static PlayerSdkServer start() {
        try (InputStreamReader in = new InputStreamReader(
                PlayerSdkServer.class.getResourceAsStream("/standin/playersdk/playersdk-data.json"), StandardCharsets.UTF_8)) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            PlayerSdkServer server = new PlayerSdkServer(http, JsonParser.parseReader(in).getAsJsonObject());
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-playersdk");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in player services could not start", e);
        }
    }

    /** Base URL without a trailing slash, e.g. {@code http://127.0.0.1:PORT}. */
    public String baseUrl() { return baseUrl; }

    public void stop() { http.stop(0); }

    /**
     * The playback resources of a title. The service answers only for an envelope it issued for that title
     * ({@code envelopes} in the data: envelope -> title id); any other gets the service's global error.
     */
    private JsonObject vodPlaybackResources(java.util.Map<String, String> query, byte[] body) {
        String titleId = query.getOrDefault("titleId", "");
        String envelope = findString(JsonParser.parseString(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8)), "playbackEnvelope");
        JsonObject o = new JsonObject();
        JsonObject envelopes = data.getAsJsonObject("envelopes");
        if (envelope == null || !envelopes.has(envelope) || !envelopes.get(envelope).getAsString().equals(titleId)) {
            o.add("globalError", error("PlaybackEnvelope.Invalid", "The playback envelope is not valid for title '" + titleId + "'"));
        } else {
            o.add("globalError", error("Denied", "No playback resources for " + titleId));
        }
        answers.add("GetVodPlaybackResources titleId=" + titleId + " envelope=" + (envelope == null ? "(none)" : envelope)
                + " -> " + o.getAsJsonObject("globalError").get("code").getAsString());
        return o;
    }

    /**
     * The v1 resources call (subtitle presets and the like). The service only knows the titles in its data
     * ({@code titles}); for any other the customer owns no rights, which it answers as an ownership error.
     */
    private JsonObject playbackResourcesV1(java.util.Map<String, String> query) {
        String titleId = query.getOrDefault("titleId", "");
        JsonObject o = new JsonObject();
        if (!data.getAsJsonObject("titles").has(titleId)) {
            JsonObject e = error(null, "The customer has no rights to title '" + titleId + "'");
            e.remove("code");
            e.addProperty("errorCode", "PRS.NoRights.NotOwned");
            e.addProperty("type", "PRSOwnershipException");
            o.add("error", e);
        } else {
            o.add("subtitlePresets", new JsonObject());
        }
        answers.add("GetPlaybackResources titleId=" + titleId + " " + query.getOrDefault("desiredResources", "")
                + " -> " + (o.has("error") ? "PRS.NoRights.NotOwned" : "resources"));
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return e;
    }

    /** The first string value named {@code name} anywhere in {@code json}. */
    private static String findString(com.google.gson.JsonElement json, String name) {
        if (json.isJsonObject()) {
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : json.getAsJsonObject().entrySet()) {
                if (e.getKey().equals(name) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
                String found = findString(e.getValue(), name);
                if (found != null) return found;
            }
        } else if (json.isJsonArray()) {
            for (com.google.gson.JsonElement e : json.getAsJsonArray()) {
                String found = findString(e, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static java.util.Map<String, String> query(HttpExchange ex) {
        java.util.Map<String, String> q = new java.util.LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(java.net.URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        calls.add(ex.getRequestMethod() + " " + path);
        int status = 200;
        String type = "application/json";
        byte[] out;
        if (path.equals("/cdp/usage/v3/GetAppStartupConfig")) {
            JsonObject o = new JsonObject();
            o.add("customerConfig", data.get("customerConfig"));
            // The device type's settings, as the service sends them: additionalConfig's key/value list.
            JsonArray values = new JsonArray();
            data.getAsJsonObject("deviceConfig").entrySet().forEach(e -> {
                JsonObject kv = new JsonObject();
                kv.addProperty("key", e.getKey());
                kv.add("value", e.getValue());
                values.add(kv);
            });
            JsonObject additional = new JsonObject();
            additional.add("values", values);
            JsonObject device = new JsonObject();
            device.add("additionalConfig", additional);
            o.add("deviceConfig", device);
            o.add("testGroups", data.get("testGroups"));
            answers.add("GetAppStartupConfig -> config");
            out = o.toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/cdp/catalog/GetPlaybackResources")) {
            out = playbackResourcesV1(query(ex)).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/playback/prs/GetVodPlaybackResources")) {
            out = vodPlaybackResources(query(ex), body).toString().getBytes(StandardCharsets.UTF_8);
        } else {
            answers.add(path + " -> 404");
            status = 404;
            out = "{\"message\":\"no such service\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
