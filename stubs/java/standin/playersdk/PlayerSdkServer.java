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
 * playback resources calls (v1 and v2), which need a title it knows ({@code titles}) and, for v2, an
 * envelope it issued ({@code envelopes}: envelope -> title id), then answer with the URL of the title's
 * DASH manifest; the title itself (manifest and segments, {@code /titles/{titleId}/{file}} from the
 * title's folder beside the data); the Widevine/PlayReady licence calls, which it refuses as a licence
 * server without keys does; the playback event service (PES start/update/stop: an issued envelope, at
 * most {@code maxConcurrentStreams} open sessions); QoS ReportEvent, which it accepts; and Lumina's
 * player chrome resources (a title's in-playback rating, keyed by entityId). Other paths answer 404.
 * What it answered is kept in {@link #answers}. The SDK is pointed here through its own per-API debug
 * overrides ({@code ServiceDebugConfig}), the app's Lumina client through the Koin property
 * LUMINA_BASE_URL.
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
     * ({@code envelopes} in the data: envelope -> title id), with the title's playback URLs; any other
     * envelope gets the service's global error.
     */
    private JsonObject vodPlaybackResources(java.util.Map<String, String> query, byte[] body) {
        String titleId = query.getOrDefault("titleId", "");
        String envelope = findString(parse(body), "playbackEnvelope");
        JsonObject o = new JsonObject();
        if (!issued(envelope, titleId)) {
            o.add("globalError", error("PlaybackEnvelope.Invalid", "The playback envelope is not valid for title '" + titleId + "'"));
        } else {
            // One url set: the title's manifest as this server serves it (/titles/{titleId}/...).
            JsonObject title = data.getAsJsonObject("titles").getAsJsonObject(titleId);
            JsonObject urlSet = new JsonObject();
            urlSet.addProperty("urlSetId", "1");
            urlSet.addProperty("url", baseUrl + "/titles/" + titleId + "/" + title.get("manifest").getAsString());
            urlSet.addProperty("cdn", "standin");
            urlSet.addProperty("origin", "standin");
            urlSet.add("failover", new JsonObject());
            JsonArray urlSets = new JsonArray();
            urlSets.add(urlSet);
            JsonObject metadata = new JsonObject();
            metadata.addProperty("mainContentDurationMs", title.get("durationMs").getAsLong());
            metadata.addProperty("streamingProtocol", "DASH");
            JsonObject urls = new JsonObject();
            urls.addProperty("defaultUrlSetId", "1");
            urls.add("urlSets", urlSets);
            urls.add("urlMetadata", metadata);
            JsonObject result = new JsonObject();
            result.add("playbackUrls", urls);
            JsonObject vodPlaybackUrls = new JsonObject();
            vodPlaybackUrls.add("result", result);
            o.add("vodPlaybackUrls", vodPlaybackUrls);
        }
        answers.add("GetVodPlaybackResources titleId=" + titleId + " envelope=" + (envelope == null ? "(none)" : envelope)
                + " -> " + (o.has("globalError") ? o.getAsJsonObject("globalError").get("code").getAsString() : "playbackUrls"));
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
            // The rendition it returns: the title, with the customer's entitlement to it.
            JsonObject rendition = new JsonObject();
            rendition.addProperty("titleId", titleId);
            rendition.add("selectedEntitlement", new JsonObject());
            o.add("returnedTitleRendition", rendition);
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

    /**
     * Lumina's player chrome resources: the in-playback rating of a title it knows ({@code titles}, keyed by
     * entityId), when asked for it; an unknown entity answers 404. Returns {status, body}.
     */
    private Object[] playerChromeResources(java.util.Map<String, String> query) {
        String entityId = query.getOrDefault("entityId", "");
        JsonObject title = data.getAsJsonObject("titles").getAsJsonObject(entityId);
        Object[] answer;
        if (title == null) {
            JsonObject o = new JsonObject();
            o.addProperty("message", "No entity '" + entityId + "'");
            answer = new Object[]{404, o};
        } else {
            JsonObject resources = new JsonObject();
            for (String resource : query.getOrDefault("desiredResources", "").split(",")) {
                if (title.has(resource)) resources.add(resource, title.get(resource));
            }
            JsonObject o = new JsonObject();
            o.add("resources", resources);
            answer = new Object[]{200, o};
        }
        answers.add("playerChromeResources entityId=" + entityId + " " + query.getOrDefault("desiredResources", "")
                + " -> " + (title == null ? "404" : ((JsonObject) answer[1]).getAsJsonObject("resources").keySet()));
        return answer;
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
        } else if (path.startsWith("/titles/")) {
            // A title's manifest and segments: /titles/{titleId}/{file}, from the title's folder in the data.
            String[] parts = path.split("/");
            JsonObject title = parts.length == 4 ? data.getAsJsonObject("titles").getAsJsonObject(parts[2]) : null;
            java.io.InputStream file = title == null ? null : PlayerSdkServer.class.getResourceAsStream(
                    "/standin/playersdk/" + title.get("folder").getAsString() + "/" + parts[3]);
            if (file == null) {
                status = 404;
                out = "{\"message\":\"no such file\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                try (file) { out = file.readAllBytes(); }
                type = parts[3].endsWith(".mpd") ? "application/dash+xml" : "video/mp4";
            }
            answers.add("title " + (parts.length > 3 ? parts[3] : "") + " -> " + (status == 200 ? out.length + " bytes" : "404"));
        } else if (path.equals("/cdp/lumina/playerChromeResources/v1")) {
            Object[] answer = playerChromeResources(query(ex));
            status = (Integer) answer[0];
            out = answer[1].toString().getBytes(StandardCharsets.UTF_8);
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
