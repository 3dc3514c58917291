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
            out = o.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            out = "{\"message\":\"no such service\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
