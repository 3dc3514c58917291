package standin.playersdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
 * 127.0.0.1 that answers from {@code standin/playersdk/playersdk-data.json} and its own state:
 * GetAppStartupConfig (customer config, the device type's additionalConfig, test groups); the
 * playback resources calls (v1 and v2), which need a title it knows and an envelope it issued
 * ({@code envelopes}: envelope -> title id; it holds no playback URLs yet, so even then it denies);
 * the Widevine/PlayReady licence calls, which it refuses as a licence server without keys does; the
 * playback event service (PES start/update/stop: an issued envelope, at most
 * {@code maxConcurrentStreams} open sessions); and QoS ReportEvent, which it accepts. Other paths
 * answer 404. What it answered is kept in {@link #answers}. The SDK is pointed here through its own
 * per-API debug overrides ({@code ServiceDebugConfig}).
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
        String envelope = findString(parse(body), "playbackEnvelope");
        JsonObject o = new JsonObject();
        if (!issued(envelope, titleId)) {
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

    /**
     * A licence server: it refuses an envelope it did not issue for the title, and it holds no content keys,
     * so it refuses every other request too.
     */
    private JsonObject licence(String path, java.util.Map<String, String> query, byte[] body) {
        String titleId = query.getOrDefault("titleId", "");
        String envelope = findString(parse(body), "playbackEnvelope");
        JsonObject o = issued(envelope, titleId)
                ? error("Denied", "No licence for title '" + titleId + "'")
                : error("PlaybackEnvelope.Invalid", "The playback envelope is not valid for title '" + titleId + "'");
        answers.add(path.substring(path.lastIndexOf('/') + 1) + " titleId=" + titleId + " -> " + o.get("code").getAsString());
        return o;
    }

    /** Open playback sessions: session token -> device id. */
    private final java.util.Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The playback event service: a session starts only with an envelope issued for the title and while the
     * customer has fewer open sessions than {@code maxConcurrentStreams}; updates and stops need an open session.
     * Returns {status, body}.
     */
    private Object[] playbackSession(String call, java.util.Map<String, String> query, byte[] body) {
        JsonElement request = parse(body);
        String token = findString(request, "sessionToken");
        int interval = data.get("callbackIntervalInSeconds").getAsInt();
        Object[] answer;
        switch (call) {
            case "StartSession": {
                String envelope = findString(request, "playbackEnvelope");
                String titleId = envelope == null || !data.getAsJsonObject("envelopes").has(envelope) ? null
                        : data.getAsJsonObject("envelopes").get(envelope).getAsString();
                if (titleId == null) answer = pesError(400, "PlaybackEnvelope.Invalid", "The playback envelope is not valid");
                else if (sessions.size() >= data.get("maxConcurrentStreams").getAsInt())
                    answer = pesError(403, "Denied.ConcurrencyLimitBreached", "Too many streams are playing");
                else {
                    String newToken = "pes-" + java.util.UUID.randomUUID();
                    sessions.put(newToken, query.getOrDefault("deviceID", ""));
                    answer = new Object[]{200, session(newToken, interval)};
                }
                break;
            }
            case "UpdateSession":
                answer = token != null && sessions.containsKey(token) ? new Object[]{200, session(token, interval)}
                        : pesError(400, "SessionToken.Invalid", "No open session for this token");
                break;
            case "StopSession":
                answer = token != null && sessions.remove(token) != null ? new Object[]{200, new JsonObject()}
                        : pesError(400, "SessionToken.Invalid", "No open session for this token");
                break;
            default:
                answer = pesError(404, "InvalidRequest", "No such call");
        }
        JsonObject b = (JsonObject) answer[1];
        answers.add(call + " -> " + (b.has("errorCode") ? b.get("errorCode").getAsString() : "session"));
        return answer;
    }

    private static JsonObject session(String token, int interval) {
        JsonObject o = new JsonObject();
        o.addProperty("sessionToken", token);
        o.addProperty("callbackIntervalInSeconds", interval);
        return o;
    }

    private static Object[] pesError(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("message", message);
        return new Object[]{status, o};
    }

    private boolean issued(String envelope, String titleId) {
        JsonObject envelopes = data.getAsJsonObject("envelopes");
        return envelope != null && envelopes.has(envelope) && envelopes.get(envelope).getAsString().equals(titleId);
    }

    private static JsonElement parse(byte[] body) {
        try {
            return JsonParser.parseString(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return new JsonObject();
        }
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
        } else if (path.matches("/playback/drm(-vod)?/Get(Widevine|PlayReady)License")) {
            out = licence(path, query(ex), body).toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/cdp/playback/pes/")) {
            Object[] answer = playbackSession(path.substring("/cdp/playback/pes/".length()), query(ex), body);
            status = (Integer) answer[0];
            out = answer[1].toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/cdp/usage/ReportEvent")) {
            answers.add("ReportEvent " + query(ex).getOrDefault("eventType", "") + " -> accepted");
            out = "{}".getBytes(StandardCharsets.UTF_8);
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
