/*
 * Answers the app's REST and GraphQL calls from memory: handle parses each exchange into a Req,
 * route dispatches on the first path segment, and each handler returns a Res or throws HttpError
 * to end the request with a prepared answer. REST answers pass through rest() for their key
 * spelling, while GraphQL documents run through MiniGraphql with root() resolving each top-level
 * field. All handlers share one BackendState, built from this server's base URL, plus two maps of
 * their own for TV codes and chat rate windows. Requests run in parallel on daemon threads. flow()
 * issues the heartbeat tokens that heartbeat() later accepts.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import static standin.backend.BackendState.array;
import static standin.backend.BackendState.o;
import static standin.backend.BackendState.obj;
import static standin.backend.BackendState.str;

/**
 * Stand-in for the app's backend, which can't be had here. A small HTTP server on 127.0.0.1 that
 * answers the app's REST calls (paths relative to {@link #baseUrl()}, session in header
 * {@code X-Session-Token}, JSON in snake_case) and its GraphQL operations (POST
 * {@code {baseUrl}graphql}, Apollo's {@code {operationName, variables, query}} body; the document
 * is executed so each answer holds just the fields asked for). Data comes from
 * {@code standin/backend/backend-data.json} on the class path; sessions, users, my list,
 * playheads, heartbeats and purchases live in memory ({@link BackendState}).
 */
public final class BackendServer {

    /** Milliseconds within which a heartbeat counts as a running stream. */
    private static final long STREAM_ALIVE_MS = 30_000;

    private final HttpServer http;
    private final String baseUrl;
    /**
     * Shared by every handler and every request thread; package-visible, so other classes of this
     * package can read the same data and in-memory state.
     */
    final BackendState state;

    private BackendServer(HttpServer http) {
        this.http = http;
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // BackendState gets the base URL before any request is served, because the image, media
        // and page links it builds use it as their prefix (state.base).
        this.state = new BackendState(baseUrl);
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static BackendServer start() {
        try {
            // Port 0 asks the system for any free port, and a backlog of 0 leaves the queue length
            // to the system default.
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            BackendServer server = new BackendServer(http);
            // One context at the root sends every path to handle, which does all routing itself.
            http.createContext("/", server::handle);
            // A cached pool serves requests in parallel, so handlers can run at the same time and
            // the shared maps must allow concurrent access. Daemon threads let the JVM exit even
            // if stop() is never called.
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-backend");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return server;
        } catch (IOException e) {
            // A bind failure becomes unchecked, so callers need no try block; no server is
            // returned in that case.
            throw new IllegalStateException("stand-in backend could not start", e);
        }
    }

    /** Base URL with a trailing slash, e.g. {@code http://127.0.0.1:PORT/}. */
    public String baseUrl() { return baseUrl; }

    /** URL of the GraphQL endpoint. */
    public String graphqlUrl() { return baseUrl + "graphql"; }

    /**
     * A delay of 0 closes the listener without waiting for exchanges that are still running.
     */
    public void stop() { http.stop(0); }

    // ================================================================ HTTP plumbing

    /** One request, with its parsed parts. */
    private static final class Req {
        /**
         * ex is kept so that header lookups go to the live exchange. seg holds the path split on
         * '/', with each piece URL-decoded and empty pieces dropped.
         */
        HttpExchange ex; String method; String path; List<String> seg;
        /**
         * query keeps every value of a repeated key in arrival order, e.g. a=1&a=2 gives a -> [1,
         * 2]. After handle, body is never null: a missing or non-object body becomes an empty
         * JsonObject.
         */
        Map<String, List<String>> query = new LinkedHashMap<>(); JsonObject body;
        /**
         * Only the first value of a key counts. A key written without '=' reads as an empty
         * string, and a missing key reads as null.
         */
        String q(String name) { List<String> v = query.get(name); return v == null || v.isEmpty() ? null : v.get(0); }
        /**
         * A missing or non-numeric value gives def, and spaces around the number are trimmed
         * first; e.g. per=abc with default 25 gives 25, and per=%2010 gives 10.
         */
        int qi(String name, int def) { try { return q(name) == null ? def : Integer.parseInt(q(name).trim()); } catch (NumberFormatException e) { return def; } }
        /**
         * Header names are matched without regard to case by the JDK's Headers map; getFirst gives
         * null when the header is absent.
         */
        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    }

    /** An answer: status plus JSON (null for an empty body). */
    private record Res(int status, JsonElement json, byte[] raw, String type) {
        static Res ok(JsonElement j) { return new Res(200, j, null, null); }
        /**
         * A 204 with no json and no raw bytes, so handle sends no body at all.
         */
        static Res empty() { return new Res(204, null, null, null); }
        /**
         * The body holds messages[], an empty errors[] and message set to the first message; with
         * no messages, the message key is left out.
         */
        static Res error(int status, String... messages) {
            JsonObject o = new JsonObject();
            JsonArray m = new JsonArray();
            for (String s : messages) m.add(s);
            o.add("messages", m);
            o.add("errors", new JsonArray());
            if (messages.length > 0) o.addProperty("message", messages[0]);
            return new Res(status, o, null, null);
        }
        /** An error about one field of the request (errors[].source, as the app's ErrorEntity reads it). */
        static Res invalid(int status, String source, String message) {
            // Starts from error() and replaces its errors with one entry, e.g. invalid(422,
            // "email", m) gives errors [{source: email, details: [m]}], alongside messages [m].
            Res r = error(status, message);
            ((JsonObject) r.json()).add("errors", array(o("source", source, "details", array(new com.google.gson.JsonPrimitive(message)))));
            return r;
        }
    }

    /**
     * Carries a ready answer out of deep helpers such as session() and requireUser(), so they can
     * end the request from anywhere; handle catches it and sends its Res.
     */
    private static final class HttpError extends RuntimeException {
        final Res res;
        /**
         * The four-argument super call turns off suppression and stack-trace capture, so throwing
         * this costs little. Message and cause stay null.
         */
        HttpError(Res res) { super(null, null, false, false); this.res = res; }
    }

    /**
     * Reads the request, routes it and writes one response. An HttpError answers with its own Res,
     * and any other RuntimeException answers 500 with the exception's text. The exchange is closed
     * last.
     */
    private void handle(HttpExchange ex) throws IOException {
        Res res;
        Req r = new Req();
        try {
            r.ex = ex;
            r.method = ex.getRequestMethod();
            // Leading and trailing slashes are cut from the still-encoded path, e.g.
            // /collections/home/ becomes collections/home.
            r.path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            r.seg = new ArrayList<>();
            // Splitting before decoding keeps an encoded %2F inside its segment. Doubled slashes
            // leave empty pieces, and these are skipped.
            for (String s : r.path.split("/")) if (!s.isEmpty()) r.seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) for (String kv : rq.split("&")) {
                if (kv.isEmpty()) continue;
                // A pair without '=' is a key with an empty value. Keys and values are decoded
                // separately, so '+' turns into a space.
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
                r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
            // The body is read fully for every method, even GET, so every handler finds either a
            // parsed object or an empty one.
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 0) {
                try {
                    // A JSON array or primitive, and text that does not parse, all give an empty
                    // object. Handlers can therefore read r.body with str() without null checks.
                    JsonElement b = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
                    r.body = b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) { r.body = new JsonObject(); }
            } else r.body = new JsonObject();
            res = route(r);
        } catch (HttpError e) {
            res = e.res;
        } catch (RuntimeException e) {
            // The trace goes to stderr, and the client gets a 500 whose message names the
            // exception.
            e.printStackTrace();
            res = Res.error(500, "Stand-in backend error: " + e);
        }
        BackendState.log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status());
        // Raw bytes take precedence over json, and a null json gives an empty body; e.g.
        // Res.empty() has neither, so out has zero bytes.
        byte[] out = res.raw() != null ? res.raw() : res.json() == null ? new byte[0]
                : BackendState.GSON.toJson(res.json()).getBytes(StandardCharsets.UTF_8);
        // The JSON content type is the fallback even for 204s and for raw answers that name no
        // type.
        ex.getResponseHeaders().set("Content-Type", res.type() != null ? res.type() : "application/json; charset=utf-8");
        // For the JDK server, -1 means no body and a positive length means a fixed-length body; 0
        // would mean chunked, which is why an empty answer sends -1 instead.
        ex.sendResponseHeaders(res.status(), out.length == 0 ? -1 : out.length);
        // The body stream is opened only when there are bytes to write; close() then ends the
        // exchange in both cases.
        if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    /**
     * Dispatches on the first decoded segment. A case whose method or segment count does not match
     * breaks out to the 404 at the end, e.g. GET sessions gives "No route for GET /sessions".
     */
    private Res route(Req r) {
        String m = r.method, p0 = r.seg.isEmpty() ? "" : r.seg.get(0);
        int n = r.seg.size();
        String p1 = n > 1 ? r.seg.get(1) : null;
        switch (p0) {
            case "graphql": return graphql(r);
            case "sessions": if (m.equals("POST")) return createSession(r); break;
            case "user_session": if (m.equals("DELETE")) return logout(r); break;
            case "settings": return Res.ok(rest(obj("settings", state.data.getAsJsonObject("settings"))));
            // Everything after collections is one id, so collections/a/b asks for a/b;
            // collection() then also tries b alone.
            case "collections": if (n >= 2) return collection(r, String.join("/", r.seg.subList(1, n))); break;
            case "widgets": if (n == 2) return widget(p1); break;
            case "pages": if (n == 2) return page(p1); break;
            case "heartbeats": if (m.equals("POST")) return heartbeat(r); break;
            case "videos":
                // videos/<id>/heartbeat only checks that the session is known (401 otherwise) and
                // answers 204 without storing anything.
                if (n == 3 && "heartbeat".equals(r.seg.get(2))) { session(r, true); return Res.empty(); }
                if (n == 2) return video(p1);
                break;
            case "queue": return queue(r);
            case "login": case "epix_user_session": if (m.equals("POST")) return login(r); break;
            case "users": if (m.equals("POST")) return register(r); break;
            case "user": return user(r, p1);
            // A third segment is joined into the kind (purchases/google/restore_status gives
            // google/restore_status). With a single segment the kind is null, and purchase()
            // answers that with a 404.
            case "purchases": return purchase(r, n > 2 ? p1 + "/" + r.seg.get(2) : p1);
            case "search": return search(r, p1);
            case "msos": return Res.ok(rest(obj("msos", state.data.get("msos"))));
            case "parental_levels": return Res.ok(rest(obj("items", state.data.get("parentalLevels"))));
            // The first 20 items of the recommended collection; items() gives an empty array if
            // that collection is missing.
            case "resource_recommendations": return Res.ok(rest(obj("recommendations", obj("items", items(state.collection("recommended"), r, 1, 20)))));
            // The companion token that signs a TV in: issued for a known session only.
            case "belsario": if (m.equals("POST") && "token".equals(p1)) { session(r, true); return Res.ok(obj("token", "bt-" + UUID.randomUUID())); } break;
            case "devices": return devices(r, p1);
            case "track": case "ovx_track": return track(r);
            // These paths answer 204 to any method, with no session check and nothing stored.
            case "device": case "offline": case "continue_watching_items":
                return Res.empty();
            case "popcorn_picks": return popcorn(r);
            case "images": return image(r);
            case "media": return media(r);
            // Only the second segment is checked. Any other v2 path runs on into the HTML page
            // case, because there is no break.
            case "v2": if ("user_session".equals(p1)) return msoSignIn(r); // otherwise a plain page, as below
            case "web": case "watch": case "auth":
                // The raw bytes carry their own HTML type, so handle does not serialize JSON for
                // these pages; the page echoes the request path.
                return new Res(200, null, ("<html><body><h1>" + r.path + "</h1><p>Stand-in page.</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            case "": return Res.ok(obj("service", "stand-in backend"));
            default: break;
        }
        return Res.error(404, "No route for " + m + " /" + r.path);
    }

    // ================================================================ analytics

    /** Analytics events (POST track / ovx_track, body {event: {name, data}}), kept in the order they came, for a known session. */
    private Res track(Req r) {
        // The session check runs before the body is read, so an unknown token is a 401 even when
        // the event is missing. Events from all sessions go to one shared list.
        session(r, true);
        JsonElement e = r.body.get("event");
        if (e == null || !e.isJsonObject()) return Res.error(422, "Missing event.");
        state.events.add(e.getAsJsonObject());
        return Res.empty();
    }

    // ================================================================ devices

    /** Codes a TV showed (POST devices/registration_code), by code: the TV's session, until a viewer links it. */
    private final Map<String, BackendState.Session> registrationCodes = new java.util.concurrent.ConcurrentHashMap<>();

    /** A TV asks for a code to show; a signed-in viewer enters it (PATCH devices) and the TV's session gets that viewer. */
    private Res devices(Req r, String p1) {
        // Any known session, signed in or not, gets a code that maps to its own Session object.
        // Linking later changes that very object.
        if ("registration_code".equals(p1)) {
            BackendState.Session tv = session(r, true);
            // Codes are six digits taken from the shared id counter: 100000 + ids % 900000, so id
            // 7 gives 100007 and id 900000 wraps to 100000. A code issued again replaces the older
            // session in the map.
            String code = String.valueOf(100000 + state.ids.incrementAndGet() % 900000);
            registrationCodes.put(code, tv);
            // expires is only reported, 15 minutes ahead; a code stays usable until a viewer
            // enters it.
            return Res.ok(rest(obj("device", o("code", code, "expires", Instant.now().plus(15, ChronoUnit.MINUTES).toString(),
                    "qrCode", state.base + "web/activate?code=" + code))));
        }
        // Any other devices path links a TV. The caller must be signed in, and the trimmed
        // registrationCode is removed from the map, so each code links once.
        BackendState.User u = requireUser(r);
        String code = str(r.body, "registrationCode");
        BackendState.Session tv = code == null ? null : registrationCodes.remove(code.trim());
        if (tv == null) return Res.invalid(422, "registration_code", "That code is not valid. Check the code on your TV and try again.");
        // session() returns this same object for the TV's token, so the TV's next request is
        // already signed in as the viewer.
        tv.user = u;
        return Res.empty();
    }

    // ================================================================ sessions, users

    /** The request's session; with required=true an unknown or missing token is a 401. */
    private BackendState.Session session(Req r, boolean required) {
        // X-Session-Token takes precedence. Only when it is absent is a Bearer Authorization
        // header read, e.g. "Bearer abc " gives abc.
        String token = r.header("X-Session-Token");
        if (token == null) {
            String auth = r.header("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) token = auth.substring(7).trim();
        }
        BackendState.Session s = state.session(token);
        // Throwing here ends the whole request, however deep the caller. With required=false the
        // caller gets null and decides for itself.
        if (s == null && required) throw new HttpError(Res.error(401, "Your session has expired. Please try again."));
        return s;
    }

    /**
     * A known session without a signed-in user is also a 401, with its own message.
     */
    private BackendState.User requireUser(Req r) {
        BackendState.Session s = session(r, true);
        if (s.user == null) throw new HttpError(Res.error(401, "Please log in first."));
        return s.user;
    }

    /**
     * Every POST sessions makes a new session, even for a device guid seen before. The device's
     * last user (deviceUsers) carries over, so a restarted app starts signed in.
     */
    private Res createSession(Req r) {
        JsonObject b = r.body;
        String guid = str(b, "device", "guid");
        // Any non-blank apikey is accepted; its value is not compared with anything.
        if (str(b, "apikey") == null || str(b, "apikey").isBlank()) return Res.error(401, "Missing API key.");
        // With no device guid, no user carries over and none is remembered.
        BackendState.User user = guid == null ? null : state.deviceUsers.get(guid);
        // A Google (or Amazon) purchase or restore names an account by its purchase token here:
        // the stand-in treats a purchase token naming a known email as that user's purchase.
        for (String k : List.of("googlePurchase", "googleFrictionlessSubscription", "amazonReceipt")) {
            // Purchase blocks are read in the listed order, and a later match overrides an earlier
            // one. A match also marks that user entitled, which stays set on the shared user
            // object.
            String tok = str(b, k, "purchaseToken");
            if (tok == null) tok = str(b, k, "receiptId");
            if (tok != null && state.user(tok) != null) { user = state.user(tok); user.entitled = true; }
        }
        for (String k : List.of("googleSignIn", "amazonSignIn")) {
            String tok = str(b, k, "idToken");
            if (tok == null) tok = str(b, k, "accessToken");
            if (tok != null) {
                // A present but blank token fails the request before any session is made.
                if (tok.isBlank()) return Res.error(401, "Sign-in failed.");
                user = state.user(tok) != null ? state.user(tok) : state.createUser(tok.contains("@") ? tok : tok + "@signin.example", UUID.randomUUID().toString());
            }
        }
        BackendState.Session s = state.newSession(guid, user);
        // Remembering the user per guid is what lets a later session on the same device start
        // signed in.
        if (user != null && guid != null) state.deviceUsers.put(guid, user);
        return Res.ok(rest(obj("deviceSession", deviceSession(s))));
    }

    /**
     * Derived ids are the guid or user id with a fixed prefix, e.g. guid g1 gives bitmovinUserId
     * bm-g1 and onetrustToken ot-g1. With no user, brazeUserId is null, onetrustIdentifier falls
     * back to the guid, and user is JSON null.
     */
    private JsonObject deviceSession(BackendState.Session s) {
        return o("sessionToken", s.token, "guid", s.guid, "bitmovinUserId", "bm-" + s.guid, "brazeToken", "braze-" + s.guid,
                "brazeUserId", s.user == null ? null : "braze-user-" + s.user.userId, "onetrustToken", "ot-" + s.guid,
                "onetrustIdentifier", s.user == null ? s.guid : String.valueOf(s.user.userId), "mso", JsonNull.INSTANCE,
                "ageRestricted", false, "user", s.user == null ? JsonNull.INSTANCE : sessionUser(s.user));
    }

    /**
     * Entitlement drives several fields together: entitled users get premium, ovxEnabled true and
     * canPurchaseSubscription false, and others get none, false and true.
     */
    private JsonObject sessionUser(BackendState.User u) {
        return o("userId", u.userId, "email", u.email, "amazonProfileId", "", "entitlementStatus", u.entitled ? "entitled" : "not_entitled",
                "service_level", u.entitled ? "premium" : "none", "entitled", u.entitled, "requiresResetPassword", false,
                "ovxEnabled", u.entitled, "canPurchaseSubscription", !u.entitled,
                "deleteAccountInfo", obj("disclaimer", "Deleting your account removes your list and viewing history."));
    }

    /**
     * The guid's remembered user is dropped, so the device's next session starts anonymous, and
     * this token stops working. Other sessions of the same user stay valid.
     */
    private Res logout(Req r) {
        BackendState.Session s = session(r, true);
        if (s.deviceGuid != null) state.deviceUsers.remove(s.deviceGuid);
        state.sessions.remove(s.token);
        return Res.empty();
    }

    /**
     * Signs the current session in. Without a known session it is a 401 before any credentials are
     * read, and the token stays the same afterwards.
     */
    private Res login(Req r) {
        BackendState.Session s = session(r, true);
        String email = str(r.body, "user", "email"), password = str(r.body, "user", "password");
        // Credentials come from a user object first, else from top-level email and password, e.g.
        // {email, password} with no wrapper.
        if (email == null) { email = str(r.body, "email"); password = str(r.body, "password"); }
        // A blank field is a 422 naming it, with email named when both are blank. Wrong
        // credentials are a 401 with source base, so the answer does not say which of the two was
        // wrong.
        if (email == null || email.isBlank() || password == null || password.isBlank())
            return Res.invalid(422, email == null || email.isBlank() ? "email" : "password", "Email and password are required.");
        BackendState.User u = state.user(email);
        if (u == null || !u.password.equals(password))
            return Res.invalid(401, "base", "The email or password you entered is incorrect.");
        s.user = u;
        if (s.deviceGuid != null) state.deviceUsers.put(s.deviceGuid, u);
        // Only the two flags shown are sent, not the user.
        JsonObject us = new JsonObject();
        us.addProperty("ovxEnabled", u.entitled);
        us.addProperty("canPurchaseSubscription", !u.entitled);
        return Res.ok(rest(obj("userSession", us)));
    }

    private Res register(Req r) {
        BackendState.Session s = session(r, true);
        String email = str(r.body, "user", "email"), password = str(r.body, "user", "password");
        // The checks run in order: the email needs an '@', the password needs at least 6
        // characters, then the email must be unused (409); e.g. a@b with "abc" fails on the
        // password.
        if (email == null || !email.contains("@")) return Res.invalid(422, "email", "Please enter a valid email address.");
        if (password == null || password.length() < 6) return Res.invalid(422, "password", "Password must be at least 6 characters.");
        if (state.user(email) != null) return Res.error(409, "An account with this email already exists.");
        BackendState.User u = state.createUser(email, password);
        // The new account signs the calling session in at once and is remembered for the device;
        // the 201 has no body.
        s.user = u;
        if (s.deviceGuid != null) state.deviceUsers.put(s.deviceGuid, u);
        return new Res(201, null, null, null);
    }

    /** A TV provider's sign-in page as it ends: the provider vouches for the session's user (entitled) and the page goes to return_url. */
    private Res msoSignIn(Req r) {
        // The token comes from the X-Session-Token query parameter here, not from a header.
        BackendState.Session s = state.session(r.q("X-Session-Token"));
        boolean known = false;
        // The provider name must equal an msos entry's name exactly; every entry is checked.
        for (JsonElement e : state.data.getAsJsonArray("msos")) known |= e.getAsJsonObject().get("name").getAsString().equals(r.q("mso_name"));
        // An unknown token, an anonymous session and an unknown provider all give the same 401.
        if (s == null || s.user == null || !known) return Res.error(401, "The provider could not sign you in.");
        s.user.entitled = true;
        // The page redirects at once to return_url as given; without return_url the target is the
        // text null.
        String page = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + r.q("return_url") + "\"></head><body>Signed in with " + r.q("mso_name") + ".</body></html>";
        return new Res(200, null, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /**
     * Every sub-path needs a signed-in user. The two token sub-paths answer a message to any
     * method and store nothing; otherwise the method picks read, update or delete.
     */
    private Res user(Req r, String sub) {
        BackendState.User u = requireUser(r);
        if ("password_change_tokens".equals(sub)) return Res.ok(obj("message", "We sent a link to change your password to " + u.email + "."));
        if ("email_change_tokens".equals(sub)) return Res.ok(obj("message", "We sent a link to change your email to " + u.email + "."));
        switch (r.method) {
            case "GET": {
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.userId);
                // The full parental level from the data when its id matches, otherwise just {id}.
                o.add("parentalLevelRef", parentalLevel(u.parentalLevel));
                o.addProperty("username", u.username);
                o.addProperty("email", u.email);
                o.addProperty("firstName", u.firstName);
                o.addProperty("lastName", u.lastName);
                o.addProperty("zipcode", u.zipcode);
                return Res.ok(rest(obj("user", o)));
            }
            case "PATCH": {
                // Fields may come wrapped in user or at the top level; only those present change.
                JsonObject b = r.body.has("user") && r.body.get("user").isJsonObject() ? r.body.getAsJsonObject("user") : r.body;
                if (str(b, "firstName") != null) u.firstName = str(b, "firstName");
                if (str(b, "lastName") != null) u.lastName = str(b, "lastName");
                if (str(b, "zipcode") != null) u.zipcode = str(b, "zipcode");
                if (str(b, "username") != null) u.username = str(b, "username");
                // The level may come under three names, and the first one found wins. It is parsed
                // as a double and truncated, so 3 and 3.0 both give 3, and text that is not a
                // number leaves the level unchanged.
                String pl = str(b, "parentalLevelId");
                if (pl == null) pl = str(b, "parentalLevel");
                if (pl == null) pl = str(b, "parentalLevelRef", "id");
                if (pl != null) try { u.parentalLevel = (int) Double.parseDouble(pl); } catch (NumberFormatException ignored) { }
                return Res.empty();
            }
            case "DELETE": {
                // A missing password is a 401 just like a wrong one, because equals(null) is
                // false.
                if (!u.password.equals(str(r.body, "password"))) return Res.error(401, "The password you entered is incorrect.");
                deleteUser(u);
                return Res.empty();
            }
            default: return Res.error(405, "Method not allowed");
        }
    }

    /**
     * Drops the user from the email index (lower-cased key), from every device that remembered
     * them, and every session signed in as them, the caller's own included, so their tokens stop
     * working at once.
     */
    private void deleteUser(BackendState.User u) {
        state.usersByEmail.remove(u.email.toLowerCase());
        state.deviceUsers.values().removeIf(x -> x == u);
        state.sessions.values().removeIf(x -> x.user == u);
    }

    private JsonObject parentalLevel(int id) {
        for (JsonElement e : state.data.getAsJsonArray("parentalLevels"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return obj("id", id);
    }

    private Res purchase(Req r, String kind) {
        BackendState.Session s = session(r, true);
        // The token is purchaseToken, else receiptId, and either is accepted for every kind.
        String token = str(r.body, "purchaseToken");
        if (token == null) token = str(r.body, "receiptId");
        switch (kind == null ? "" : kind) {
            case "google/restore_status": {
                // Restorable means a non-blank token and a viewer who is anonymous or not yet
                // entitled. This only reports and changes nothing; the labels are empty strings
                // when nothing is restorable.
                boolean restorable = token != null && !token.isBlank() && (s.user == null || !s.user.entitled);
                JsonObject p = new JsonObject();
                p.addProperty("restorable", restorable);
                JsonObject labels = new JsonObject();
                labels.addProperty("title", restorable ? "Restore your purchase" : "");
                labels.addProperty("message", restorable ? "We found a subscription on this Google account." : "");
                p.add("labels", labels);
                return Res.ok(rest(obj("purchase", p)));
            }
            // All four kinds behave alike. A non-blank token (else 422) and a signed-in user (else
            // 401) are needed, and then the user becomes entitled at premium. The plan is
            // subscriptionId, else newSubscriptionId, and it stays unchanged when neither is sent.
            case "google": case "google/restore": case "google/deferred_change": case "amazon": {
                if (token == null || token.isBlank()) return Res.error(422, "The purchase could not be verified.");
                if (s.user == null) return Res.error(401, "Please log in or create an account to link this purchase.");
                s.user.entitled = true;
                String sku = str(r.body, "subscriptionId");
                if (sku == null) sku = str(r.body, "newSubscriptionId");
                if (sku != null) s.user.plan = sku;
                s.user.serviceLevel = "premium";
                return Res.empty();
            }
            default: return Res.error(404, "No route for purchases/" + kind);
        }
    }

    // ================================================================ catalogue (REST)

    private Res collection(Req r, String id) {
        // Lookup goes in order: the full id, then the part after the last slash (a/b tries b),
        // then recommended when resource_id is given; only after all three is it a 404.
        JsonObject c = state.collection(id);
        if (c == null) {
            int slash = id.lastIndexOf('/');
            if (slash >= 0) c = state.collection(id.substring(slash + 1));
        }
        if (c == null && r.q("resource_id") != null) c = state.collection("recommended");
        if (c == null) return Res.error(404, "Collection " + id + " not found.");
        // page is at least 1 and per defaults to 25; e.g. page=3&per=10 covers filtered items 20
        // to 29.
        int page = Math.max(1, r.qi("page", 1)), per = r.qi("per", 25);
        // per=0 (the FAQ groups' request) asks for the whole collection on one page.
        if (per <= 0) per = Math.max(1, itemRefs(c, r).size());
        JsonObject out = collectionHeader(c);
        JsonArray items = items(c, r, page, per);
        out.add("items", items);
        JsonObject meta = new JsonObject();
        meta.addProperty("page", page);
        meta.addProperty("per", per);
        // totalCount counts refs after filtering and per-viewer expansion, so a continue row
        // counts as many items as the viewer has playheads.
        meta.addProperty("totalCount", itemRefs(c, r).size());
        JsonObject wrap = obj("collection", out);
        wrap.add("meta", meta);
        return Res.ok(rest(wrap));
    }

    /**
     * description repeats the title. The icon slug is collection-<numeric id>, e.g. collection-12.
     */
    private JsonObject collectionHeader(JsonObject c) {
        return o("id", c.get("id").getAsInt(), "shortName", c.get("shortName"), "templateName", c.get("template"), "title", c.get("title"),
                "description", c.get("title"), "displayConfiguration", display(c),
                "images", obj("icon", obj("4_4", obj("small", state.imageUrl("collection-" + c.get("id").getAsInt(), "icon", "4_4", "small", null)))));
    }

    /**
     * The data stores display as [imageType, displayType]; without it the values are poster and
     * universal. One object serves phone, tablet and tv alike.
     */
    private static JsonObject display(JsonObject c) {
        JsonArray d = c.has("display") ? c.getAsJsonArray("display") : null;
        JsonObject dev = new JsonObject();
        dev.addProperty("imageType", d == null ? "poster" : d.get(0).getAsString());
        dev.addProperty("displayType", d == null ? "universal" : d.get(1).getAsString());
        JsonObject o = new JsonObject();
        o.add("phone", dev);
        o.add("tablet", dev);
        o.add("tv", dev);
        return o;
    }

    /** The item references of a collection, with per-user rows filled from state and type filters applied. */
    private List<String> itemRefs(JsonObject c, Req r) {
        List<String> refs = new ArrayList<>();
        // The session is optional here: anonymous viewers get the static rows but no continue
        // entries.
        BackendState.Session s = session(r, false);
        for (JsonElement e : c.getAsJsonArray("items")) {
            String ref = e.getAsString();
            // user:continue expands to the keys of the viewer's playheads map, each used as an
            // item ref.
            if (ref.equals("user:continue")) {
                if (s != null) for (String k : state.playheads(BackendState.ownerKey(s)).keySet()) refs.add(k);
            } else if (ref.startsWith("widget:")) {
                // A widget is kept when it exists and either no widget_templates is given or its
                // template is in that comma list, spaces ignored; e.g. "hero, promo" keeps a hero
                // widget.
                String templates = r.q("widget_templates");
                JsonObject w = state.widgets.get(ref.substring(7));
                if (w != null && (templates == null || List.of(templates.replace(" ", "").split(",")).contains(w.get("template").getAsString()))) refs.add(ref);
            } else if (ref.startsWith("collection:")) {
                JsonObject row = state.collection(ref.substring(11));
                // Rows that would be empty for this viewer (continue watching of a new viewer) are left out.
                if (row != null && !(row.getAsJsonArray("items").size() == 1 && row.getAsJsonArray("items").get(0).getAsString().equals("user:continue")
                        && (s == null || state.playheads(BackendState.ownerKey(s)).isEmpty()))) refs.add(ref);
            } else {
                // Titles are filtered by supported_types. Articles always pass, and episodes pass
                // whenever the raw list contains series; e.g. supported_types=movie keeps movie:1
                // but drops series:2 and episode:5.
                String types = r.q("supported_types");
                String kind = ref.substring(0, ref.indexOf(':'));
                if (types == null || kind.equals("article") || List.of(types.replace(" ", "").split(",")).contains(kind)
                        || kind.equals("episode") && types.contains("series")) refs.add(ref);
            }
        }
        return refs;
    }

    /**
     * Pages are 1-based slices of the filtered refs: page 2 with per 25 covers indices 25 to 49. A
     * page past the end, or a null collection, gives an empty array.
     */
    private JsonArray items(JsonObject c, Req r, int page, int per) {
        JsonArray out = new JsonArray();
        if (c == null) return out;
        List<String> refs = itemRefs(c, r);
        for (int i = (page - 1) * per; i < Math.min(refs.size(), page * per); i++) out.add(item(refs.get(i)));
        return out;
    }

    /** A collection item {type, action, content} (camelCase; rest() renames). */
    private JsonObject item(String ref) {
        // The kind is the text before the first colon and the id is everything after it, so
        // series:10 gives series and 10.
        String kind = ref.substring(0, ref.indexOf(':')), id = ref.substring(ref.indexOf(':') + 1);
        JsonObject it = new JsonObject();
        JsonObject content;
        switch (kind) {
            case "collection" -> {
                JsonObject c = state.collection(id);
                content = collectionHeader(c);
                // The header's numeric id is replaced by its text form, and type and playlistId
                // are added, e.g. id "12" and playlistId collection-12.
                content.addProperty("id", String.valueOf(c.get("id").getAsInt()));
                content.addProperty("type", "collection");
                content.addProperty("playlistId", "collection-" + c.get("id").getAsInt());
            }
            // Widgets get the poster/universal display, because display() receives an empty
            // object.
            case "widget" -> {
                JsonObject w = state.widgets.get(id);
                content = new JsonObject();
                content.addProperty("id", id);
                content.addProperty("title", w.get("title").getAsString());
                content.addProperty("shortName", w.get("key").getAsString());
                content.addProperty("templateName", w.get("template").getAsString());
                content.addProperty("type", "widget");
                content.add("displayConfiguration", display(new JsonObject()));
            }
            // Articles exist only as refs. The ref text is the title, and its hash gives the id
            // and URL, so the same text always yields the same faq- id.
            case "article" -> {
                content = new JsonObject();
                content.addProperty("id", "faq-" + Math.abs(id.hashCode()));
                content.addProperty("title", id);
                content.addProperty("description", "Answer: see " + state.base + "web/faq.");
                content.addProperty("type", "article");
                content.addProperty("url", state.base + "web/faq/" + Math.abs(id.hashCode()));
            }
            // Every other kind is looked up as a title by the whole ref.
            default -> content = restContent(state.title(ref));
        }
        it.addProperty("type", kind);
        // Collections and widgets open another screen (navigate); everything else opens details.
        it.addProperty("action", kind.equals("collection") || kind.equals("widget") ? "navigate" : "details");
        it.add("content", content);
        return it;
    }

    /** The REST shape of a title (CollectionItemEntityContent). */
    private JsonObject restContent(JsonObject t) {
        // Deep links and image slugs use the kind and underlyingId, e.g. a movie with underlyingId
        // 7 links to <base>watch/movie/7, and play adds ?play=true.
        String kind = t.get("kind").getAsString(), watch = state.base + "watch/" + kind + "/" + t.get("underlyingId").getAsInt();
        JsonArray labels = new JsonArray();
        // Only the text of each label is kept, in data order.
        if (t.has("labels")) for (JsonElement l : t.getAsJsonArray("labels")) labels.add(l.getAsJsonObject().get("text"));
        // A missing duration or releaseYear becomes 0, and missing genres an empty array. hlspath
        // points at media/<playlistId>.m3u8 here, which media() answers with a single-segment
        // playlist.
        return o("id", t.get("id"), "title", t.get("title"), "shortName", str(t, "shortName"), "templateName", kind, "type", kind,
                "labels", labels, "description", str(t, "description"), "synopsis", str(t, "synopsis"), "displayConfiguration", JsonNull.INSTANCE,
                "images", restImages(kind + "-" + t.get("underlyingId").getAsInt()),
                "hlspath", state.base + "media/" + t.get("playlistId").getAsString() + ".m3u8",
                "deepLinks", obj("universal", o("navigate", watch, "play", watch + "?play=true")),
                "playlistId", t.get("playlistId"), "mpaaRating", str(t, "mpaaRating"),
                "duration", t.has("duration") ? t.get("duration").getAsDouble() : 0.0,
                "releaseYear", t.has("releaseYear") ? t.get("releaseYear").getAsInt() : 0, "years", str(t, "years"),
                "promotionalMessage", str(t, "promotionalMessage"), "genreDetails", t.has("genres") ? t.get("genres") : new JsonArray(),
                "seasonsEpisodesTitle", str(t, "seasonsEpisodesTitle"), "imdbData", t.get("imdbData"), "descriptiveAudio", t.get("descriptiveAudio"));
    }

    /**
     * 4 types x 5 ratios x 4 sizes give 80 URLs, plus one blurred large variant per ratio, 20
     * more.
     */
    private JsonObject restImages(String slug) {
        JsonObject images = new JsonObject();
        for (String type : List.of("story_art", "poster", "hero", "title_treatment")) {
            JsonObject byRatio = new JsonObject();
            for (String ar : List.of("16_9", "4_3", "16_6", "2_3", "3_4")) {
                JsonObject sizes = new JsonObject();
                for (String size : List.of("small", "medium", "large", "xlarge")) sizes.addProperty(size, state.imageUrl(slug, type, ar, size, null));
                sizes.add("variants", obj("blur", obj("large", state.imageUrl(slug, type, ar, "large", "blur"))));
                byRatio.add(ar, sizes);
            }
            images.add(type, byRatio);
        }
        return images;
    }

    private Res widget(String id) {
        JsonObject w = state.widgets.get(id);
        if (w == null) return Res.error(404, "Widget " + id + " not found.");
        // The destination is kind:id. A collection is looked up by the id after "collection:", and
        // anything else as a title by the whole destination.
        String dest = w.get("destination").getAsString(), kind = dest.substring(0, dest.indexOf(':'));
        JsonObject target = kind.equals("collection") ? state.collection(dest.substring(11)) : state.title(dest);
        String slug = "widget-" + id;
        // Each text element is wrapped as {value: ...}; destinationType names the target by its id
        // as text, plus its shortName and kind.
        JsonObject el = o("promoMessage", obj("value", w.get("promo")), "title", obj("value", w.get("title")), "header", obj("value", w.get("header")),
                "subtext", obj("value", w.get("subtext")), "cta", obj("value", w.get("cta")),
                "destinationType", o("id", target.get("id").getAsString(), "shortName", target.get("shortName"), "contentType", kind));
        // Four promo images: 16_6 and 3_4 large, then 16_6 at medium for mobile and at xlarge for
        // desktop.
        JsonObject img = o("16_6", obj("value", state.imageUrl(slug, "promo", "16_6", "large", null)),
                "3_4", obj("value", state.imageUrl(slug, "promo", "3_4", "large", null)),
                "16_6_mobile", obj("value", state.imageUrl(slug, "promo", "16_6", "medium", null)),
                "16_6_desktop", obj("value", state.imageUrl(slug, "promo", "16_6", "xlarge", null)));
        return Res.ok(rest(obj("widget", o("id", id, "key", w.get("key"), "templateName", w.get("template"), "elements", el, "images", img))));
    }

    private Res page(String name) {
        // A page in the data lists collection names or ids, and each one becomes a carousel widget
        // in that order.
        JsonObject p = state.data.getAsJsonObject("pages").getAsJsonObject(name);
        if (p == null) return Res.error(404, "Page " + name + " not found.");
        JsonObject out = new JsonObject();
        out.addProperty("id", p.get("id").getAsInt());
        out.addProperty("title", p.get("title").getAsString());
        out.addProperty("key", name);
        JsonArray widgets = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("collections")) {
            JsonObject c = state.collection(e.getAsString());
            JsonObject w = new JsonObject();
            // Widget ids are 8000 plus the collection id, e.g. collection 12 gives 8012; keys are
            // <page>-<shortName>.
            w.addProperty("id", 8000 + c.get("id").getAsInt());
            w.addProperty("key", name + "-" + c.get("shortName").getAsString());
            w.addProperty("templateName", "collection_carousel_v3");
            JsonObject el = new JsonObject();
            JsonObject col = new JsonObject();
            col.addProperty("id", c.get("shortName").getAsString());
            col.addProperty("contentType", "collection");
            el.add("collection", col);
            // The phone display is used for all three devices, so phone, tablet and tv get the
            // same DisplayType and ImageType values.
            JsonObject disp = display(c).getAsJsonObject("phone");
            for (String dev : List.of("phone", "tablet", "tv")) {
                el.add(dev + "DisplayType", obj("value", disp.get("displayType").getAsString()));
                el.add(dev + "ImageType", obj("value", disp.get("imageType").getAsString()));
            }
            el.add("action", obj("value", "see_all"));
            w.add("elements", el);
            widgets.add(w);
        }
        out.add("widgets", widgets);
        return Res.ok(rest(obj("page", out)));
    }

    /**
     * The id is tried as video:<id> first, then as a whole ref; e.g. 5 finds video:5, and a movie
     * must be asked for as movie:5.
     */
    private Res video(String id) {
        JsonObject t = state.title("video:" + id);
        if (t == null) t = state.title(id);
        if (t == null) return Res.error(404, "Video " + id + " not found.");
        JsonObject v = restContent(t);
        return Res.ok(rest(v));
    }

    private Res search(Req r, String term) {
        // top_searches returns the data's fixed list of refs as items, with no paging or filters.
        if ("top_searches".equals(term)) {
            JsonArray items = new JsonArray();
            for (JsonElement e : state.data.getAsJsonArray("topSearches")) items.add(item(e.getAsString()));
            JsonObject c = obj("items", items);
            c.addProperty("title", "Top searches");
            return Res.ok(rest(obj("collection", c)));
        }
        String types = r.q("requested_types"), genre = r.q("genres");
        // A genre may come by its collection's short name (the older movies screen's genre list): its name.
        for (JsonElement g : state.data.getAsJsonArray("genres"))
            if (g.getAsJsonObject().get("collectionShortName").getAsString().equals(genre)) genre = g.getAsJsonObject().get("name").getAsString();
        // Matching is a lower-case substring test over the title, the credits JSON and the genres
        // JSON, so "drama" also finds titles with a Drama genre. A missing or empty term matches
        // every title.
        String needle = term == null ? "" : term.toLowerCase();
        List<String> refs = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : state.titles.entrySet()) {
            JsonObject t = e.getValue();
            String kind = t.get("kind").getAsString();
            // Only movies and series are results. requested_types is a substring test, so "movies"
            // contains movie.
            if (!kind.equals("movie") && !kind.equals("series")) continue;
            // The app asks for "movies" and "shows" (series).
            if (types != null && !types.contains(kind) && !(kind.equals("series") && types.contains("shows"))) continue;
            String hay = (t.get("title").getAsString() + " " + BackendState.GSON.toJson(t.get("credits")) + " " + BackendState.GSON.toJson(t.get("genres"))).toLowerCase();
            if (!needle.isEmpty() && !hay.contains(needle)) continue;
            // The genre filter is another substring test on the genres JSON, ignoring case; a
            // blank genre means no filter.
            if (genre != null && !genre.isBlank() && !BackendState.GSON.toJson(t.get("genres")).toLowerCase().contains(genre.toLowerCase())) continue;
            refs.add(e.getKey());
        }
        // Paging works as in collections, with 20 per page by default; results keep the order of
        // state.titles.
        int page = Math.max(1, r.qi("page", 1)), per = r.qi("per", 20);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(refs.size(), page * per); i++) items.add(item(refs.get(i)));
        JsonObject c = obj("items", items);
        c.addProperty("title", "Results for " + (term == null ? "" : term));
        JsonObject wrap = obj("data", c);
        wrap.add("meta", obj("totalCount", refs.size()));
        // The app's SearchDataEntity: a message when nothing matched, which the search screen shows.
        if (refs.isEmpty()) wrap.addProperty("errorMessage", "No results for \"" + term + "\".");
        return Res.ok(rest(wrap));
    }

    /** Popcorn picks requests per session token, for its rate limit: times of the requests within the window. */
    private final Map<String, java.util.Deque<Long>> popcornCalls = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * The window slides. Each request's time is kept, and times older than 60 s are dropped before
     * counting, so a seventh request within any 60 s gets a 429.
     */
    static final int POPCORN_LIMIT = 6, POPCORN_WINDOW_S = 60;

    /**
     * The assistant's chat step for what the app sends (context, continuation_context): no context -> an intro
     * of genre topics; a topic or tag -> the genre's titles (story_movies); titles -> tags of the other genres
     * (story_tags). More than POPCORN_LIMIT requests a minute per session -> 429 with the time to wait.
     */
    private Res popcorn(Req r) {
        // A signed-in user is required. The window is kept per session token, so a new session
        // starts with an empty window.
        BackendState.Session s = session(r, true);
        if (s.user == null) return Res.error(401, "Please log in to ask for picks.");
        java.util.Deque<Long> calls = popcornCalls.computeIfAbsent(s.token, k -> new java.util.ArrayDeque<>());
        long now = System.currentTimeMillis();
        // Pruning, counting and recording happen under one lock on the deque, so two requests of
        // one session cannot both take the last slot.
        synchronized (calls) {
            while (!calls.isEmpty() && now - calls.peekFirst() > POPCORN_WINDOW_S * 1000L) calls.pollFirst();
            // The wait is the window minus the oldest kept call's age in whole seconds: a call
            // 45.5 s old gives 60 - 45 = 15. Rejected calls are not recorded, so retrying does not
            // extend the wait.
            if (calls.size() >= POPCORN_LIMIT) {
                Res limited = Res.error(429, "Too many requests. Try again in a minute.");
                ((JsonObject) limited.json()).addProperty("rate_limit_recover_time_in_seconds", POPCORN_WINDOW_S - (now - calls.peekFirst()) / 1000);
                return limited;
            }
            calls.addLast(now);
        }
        // No context gives the intro. A context with a continuation_context that is not genre:...
        // gives tags, and a genre continuation gives titles.
        String context = str(r.body, "context"), next = str(r.body, "continuation_context");
        JsonArray actions = new JsonArray();
        if (context == null || context.isEmpty()) {
            for (JsonElement g : state.data.getAsJsonArray("genres")) {
                String name = g.getAsJsonObject().get("name").getAsString();
                // Each action carries genre:<name> as its continuation, which the app sends back
                // on the next step.
                actions.add(o("emoji", "*", "text", name, "description", "Something " + name.toLowerCase(), "continuation_context", "genre:" + name));
            }
            return Res.ok(obj("result", o("type", "intro", "user_message", "What are you in the mood for?", "context", "intro", "actions", actions)));
        }
        // Tags list every genre except the one in context, e.g. context genre:Drama offers all the
        // others. A context that is not genre:... is a 422.
        if (next == null || !next.startsWith("genre:")) {
            if (!context.startsWith("genre:")) return Res.error(422, "Unknown chat step.");
            for (JsonElement g : state.data.getAsJsonArray("genres")) {
                String name = g.getAsJsonObject().get("name").getAsString();
                if (!context.equals("genre:" + name)) actions.add(o("emoji", "+", "text", name, "description", "More " + name.toLowerCase(), "continuation_context", "genre:" + name));
            }
            return Res.ok(obj("result", o("type", "story_tags", "user_message", "Want something else?", "context", context, "actions", actions)));
        }
        JsonArray items = new JsonArray();
        // Movies and series whose genres include the named one, in state.titles order, all
        // returned at once with no paging.
        for (JsonObject t : state.titles.values()) {
            if (!t.has("genres") || !List.of("movie", "series").contains(str(t, "kind"))) continue;
            for (JsonElement g : t.getAsJsonArray("genres")) if (next.equals("genre:" + g.getAsJsonObject().get("name").getAsString()))
                items.add(o("id", t.get("id"), "resource_id", t.get("playlistId"), "type", t.get("kind"), "short_name", t.get("shortName"),
                        "image_url", state.imageUrl(t.get("kind").getAsString() + "-" + t.get("underlyingId").getAsInt(), "poster", "2_3", "medium", null)));
        }
        // No matching title ends the chat with type end.
        if (items.isEmpty()) return Res.ok(obj("result", o("type", "end", "user_message", "That is all I have for now.")));
        // continuation_context becomes tags, so the next request (context genre:X, continuation
        // tags) lands in the tags step.
        return Res.ok(obj("result", o("type", "story_movies", "user_message", "Here are a few picks.", "context", next, "continuation_context", "tags", "items", items)));
    }

    // ================================================================ my list, heartbeats

    private Res queue(Req r) {
        // My List needs a signed-in user. It is kept under ownerKey(s) as a map from queue item id
        // to title key.
        BackendState.Session s = session(r, true);
        if (s.user == null) return Res.error(401, "Please log in to use My List.");
        String owner = BackendState.ownerKey(s);
        Map<Integer, String> q = state.queue(owner);
        switch (r.method) {
            case "GET": {
                int page = Math.max(1, r.qi("page", 1)), per = r.qi("per", 25);
                String types = r.q("supported_types");
                List<Map.Entry<Integer, String>> entries = new ArrayList<>();
                // Entries are copied while holding the map's monitor, so paging runs on a
                // snapshot. supported_types is a substring test on each key's kind, the text
                // before ':'.
                synchronized (q) { for (Map.Entry<Integer, String> e : q.entrySet()) if (types == null || types.contains(e.getValue().substring(0, e.getValue().indexOf(':')))) entries.add(Map.entry(e.getKey(), e.getValue())); }
                JsonArray items = new JsonArray();
                for (int i = (page - 1) * per; i < Math.min(entries.size(), page * per); i++) {
                    JsonObject it = item(entries.get(i).getValue());
                    // Each item's id becomes its queue item id, the number DELETE takes.
                    it.addProperty("id", entries.get(i).getKey());
                    items.add(it);
                }
                JsonObject wrap = obj("queue", obj("items", items));
                wrap.add("meta", obj("totalCount", entries.size()));
                return Res.ok(rest(wrap));
            }
            case "POST": {
                String id = str(r.body, "id"), type = str(r.body, "type");
                // An id with a type and no '-' becomes type:id (movie and 7 give movie:7);
                // otherwise the id is looked up as given.
                JsonObject t = state.title(type != null && id != null && !id.contains("-") ? type + ":" + id : id);
                if (t == null) return Res.error(422, "Unknown title " + id + ".");
                String key = BackendState.key(t);
                // A title already queued is not added again, but the answer is still 201. New
                // entries take the next value of the shared id counter.
                if (state.queuedItemId(owner, key) == null) q.put(state.ids.incrementAndGet(), key);
                return new Res(201, null, null, null);
            }
            case "DELETE": {
                // Ids come from queue_item_ids, else queue_item_ids[].
                List<String> ids = r.query.getOrDefault("queue_item_ids", r.query.getOrDefault("queue_item_ids[]", List.of()));
                // No ids: the list's Remove all (MyListTabViewModel sends an empty id list).
                if (ids.isEmpty()) q.clear();
                for (String id : ids) {
                    // A non-numeric id is taken as a title ref; values().remove drops only the
                    // first entry holding that key.
                    try { q.remove(Integer.parseInt(id.trim())); } catch (NumberFormatException e) {
                        JsonObject t = state.title(id);
                        if (t != null) q.values().remove(BackendState.key(t));
                    }
                }
                return Res.empty();
            }
            default: return Res.error(405, "Method not allowed");
        }
    }

    private Res heartbeat(Req r) {
        // The stream is named by X-Heartbeat-Token, which flow() issues. No session header is
        // read, so an unknown stream is a 403, not a 401.
        String token = r.header("X-Heartbeat-Token");
        BackendState.Stream st = token == null ? null : state.streams.get(token);
        if (st == null) return Res.error(403, "This stream is no longer valid.");
        long now = System.currentTimeMillis();
        // Another stream of the same owner, from a different session, that beat within the last 30
        // s makes this beat a 409; streams of one session never conflict. E.g. a phone beat 10 s
        // ago, and a TV with its own session beats now: the TV gets a 409.
        for (BackendState.Stream other : state.streams.values()) {
            if (other != st && other.ownerKey.equals(st.ownerKey) && !other.sessionToken.equals(st.sessionToken) && now - other.lastBeat < STREAM_ALIVE_MS)
                return Res.error(409, "You are already watching on another device.");
        }
        // A rejected beat does not refresh lastBeat, so this device is accepted once the other has
        // been silent for 30 s.
        st.lastBeat = now;
        // The position is read from content.position, else from position; any number is truncated
        // to whole seconds.
        JsonElement pos = BackendState.get(r.body, "content", "position");
        if (pos == null) pos = BackendState.get(r.body, "position");
        if (pos != null && pos.isJsonPrimitive()) {
            int seconds = (int) pos.getAsDouble();
            // Above 100000 the value counts as milliseconds: 7200000 becomes 7200, while 90000
            // stays as seconds.
            if (seconds > 100_000) seconds /= 1000; // milliseconds
            // The playhead is kept under the stream's resourceId, the title key or channel id that
            // flow() chose.
            state.playheads(st.ownerKey).put(st.resourceId, seconds);
        }
        return Res.empty();
    }

    // ================================================================ GraphQL

    private Res graphql(Req r) {
        JsonObject body = r.body;
        // A GET carries the operation in the query string. Its variables must be valid JSON,
        // because a parse error here happens before the try below and handle answers it with a
        // 500.
        if (r.method.equals("GET")) {
            body = new JsonObject();
            body.addProperty("query", r.q("query"));
            body.addProperty("operationName", r.q("operationName"));
            if (r.q("variables") != null) body.add("variables", JsonParser.parseString(r.q("variables")));
        }
        String query = str(body, "query"), op = str(body, "operationName");
        // Variables that are missing or not an object count as none.
        JsonObject vars = body.has("variables") && body.get("variables").isJsonObject() ? body.getAsJsonObject("variables") : new JsonObject();
        // Automatic persisted queries: asking for the document makes Apollo resend with it.
        if (query == null) return Res.ok(gqlError("PersistedQueryNotFound"));
        // The session is optional, and each resolver decides what an anonymous viewer gets.
        BackendState.Session s = session(r, false);
        try {
            MiniGraphql.Document doc = MiniGraphql.parse(query);
            // root() resolves each top-level field of the chosen operation; it uses op only to
            // name the operation in its error.
            JsonObject data = MiniGraphql.execute(doc, op, vars, (field, args) -> root(s, op, field, args));
            return Res.ok(obj("data", data));
        } catch (HttpError e) {
            throw e;
        } catch (RuntimeException e) {
            BackendState.log("graphql " + op + " failed: " + e);
            return Res.ok(gqlError(e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    /**
     * The body {data: null, errors: [{message}]}; callers send it with status 200.
     */
    private static JsonObject gqlError(String message) { return o("data", JsonNull.INSTANCE, "errors", array(obj("message", message))); }

    /**
     * A Double holding a whole number is printed as a long, so 42.0 gives "42" while 4.5 stays
     * "4.5"; a missing argument gives null.
     */
    private static String arg(Map<String, Object> args, String name) {
        Object v = args.get(name);
        if (v instanceof Double d && d == Math.rint(d)) return String.valueOf(d.longValue());
        return v == null ? null : v.toString();
    }

    /** Resolves a root field of any operation (dispatch by field; operationName picks the operation). */
    private JsonElement root(BackendState.Session s, String op, String field, Map<String, Object> args) {
        switch (field) {
            case "menu": {
                // A non-empty supportedAppSections list filters sections by name. login is hidden
                // once the viewer is signed in, and my_list until then. Each section is a deep
                // copy, so adding images leaves the data unchanged.
                Object wanted = args.get("supportedAppSections");
                JsonArray sections = new JsonArray();
                for (JsonElement e : state.data.getAsJsonArray("menu")) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    String name = m.get("name").getAsString();
                    if (wanted instanceof List<?> l && !l.isEmpty() && !l.contains(name)) continue;
                    if (name.equals("login") && s != null && s.user != null) continue;
                    if (name.equals("my_list") && (s == null || s.user == null)) continue;
                    JsonObject icon = new JsonObject();
                    icon.addProperty("type", "icon");
                    icon.addProperty("aspectRatio", "AR_4_4");
                    icon.addProperty("size", "small");
                    icon.add("variant", JsonNull.INSTANCE);
                    icon.addProperty("location", state.imageUrl("menu-" + name, "icon", "4_4", "small", null));
                    m.add("images", array(icon));
                    sections.add(m);
                }
                return obj("appSections", sections);
            }
            case "movie": case "series": {
                // Tries kind:id, then the raw id. An unknown id throws, which graphql() reports as
                // a GraphQL error.
                JsonObject t = state.title(field + ":" + arg(args, "id"));
                if (t == null) t = state.title(arg(args, "id"));
                if (t == null) throw new IllegalArgumentException("No " + field + " with id " + arg(args, "id"));
                return t;
            }
            case "seasons": {
                JsonObject series = state.title("series:" + arg(args, "seriesId"));
                if (series == null) series = state.title(arg(args, "seriesId"));
                JsonArray nodes = new JsonArray();
                // Seasons are found by scanning every title for kind season whose seriesKey equals
                // the series' key. An unknown series gives an empty nodes list.
                if (series != null) for (JsonObject t : state.titles.values())
                    if (t.get("kind").getAsString().equals("season") && t.get("seriesKey").getAsString().equals(BackendState.key(series))) nodes.add(t);
                return obj("nodes", nodes);
            }
            case "episodes": {
                JsonObject season = state.title("season:" + arg(args, "seasonId"));
                JsonArray edges = new JsonArray();
                // Episodes come from the season's own episodes array, each wrapped as {node}; an
                // unknown season gives no edges.
                if (season != null) for (JsonElement e : season.getAsJsonArray("episodes")) edges.add(obj("node", e));
                return obj("edges", edges);
            }
            case "episode": {
                JsonObject t = state.title("episode:" + arg(args, "episodeId"));
                // Tries episode:<id>, then the id as a whole ref; an unknown id gives null rather
                // than an error.
                return t == null ? state.title(arg(args, "episodeId")) : t;
            }
            case "userStatus": return obj("nodes", userStatus(s, args.get("resourceIds")));
            // Play and download share flow() and differ only in the download flag.
            case "playFlow": return flow(s, arg(args, "id"), args.get("supportedActions"), false, arg(args, "context"));
            case "downloadFlow": return flow(s, arg(args, "id"), args.get("supportedActions"), true, arg(args, "context"));
            case "channels": return obj("nodes", channels());
            case "genres": {
                JsonArray out = new JsonArray();
                for (JsonElement e : state.data.getAsJsonArray("genres")) {
                    JsonObject g = e.getAsJsonObject().deepCopy();
                    g.add("images", genreImages(g.get("id").getAsString()));
                    out.add(g);
                }
                return out;
            }
            case "subscriptionOffer": {
                JsonArray offers = new JsonArray();
                for (JsonElement e : state.data.getAsJsonArray("offers")) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.add("images", genreImages("offer-" + o.get("externalIdentifier").getAsString()));
                    offers.add(o);
                }
                return obj("offers", offers);
            }
            case "subscription": return subscription(s);
            case "userSubscription": return userSubscription(s);
            case "accountInfo": return obj("requiredActions", new JsonArray());
            // Anonymous callers always read HD. An update is stored only for a known session but
            // is always echoed back.
            case "appDeviceSettings": return obj("ovxVersion", state.ovxVersions.getOrDefault(s == null ? "" : BackendState.ownerKey(s), "HD"));
            case "appDeviceSettingsUpdate": {
                if (s != null) state.ovxVersions.put(BackendState.ownerKey(s), arg(args, "ovxVersion"));
                return obj("ovxVersion", arg(args, "ovxVersion"));
            }
            case "ovxLicenseRelease": return obj("status", "released");
            case "previewAccountDeletion": return previewDeletion(s);
            case "requestAccountDeletion": {
                // An anonymous caller gets a FailResult payload rather than a GraphQL error.
                if (s == null || s.user == null) {
                    JsonObject f = obj("__typename", "FailResult");
                    f.addProperty("reason", "Please log in first.");
                    return f;
                }
                // This also drops the caller's own session, so its token stops working.
                deleteUser(s.user);
                JsonObject ok = obj("__typename", "Success");
                ok.addProperty("title", "Your account was deleted");
                ok.addProperty("disclaimer", "We are sorry to see you go.");
                ok.add("primaryAction", obj("cta", "Done"));
                return ok;
            }
            case "unlinkProvider": return obj("__typename", "UnlinkProviderPayload");
            // An unknown field throws, and graphql() reports it as an error naming the operation
            // and field.
            default: throw new IllegalArgumentException("Operation " + op + ": field '" + field + "' is not served by the stand-in");
        }
    }

    /**
     * 4 types x 5 ratios x 2 variants (plain and blur) give 40 large entries. The AR_ prefix is
     * cut for the URL, so AR_16_9 builds with 16_9, and url repeats location.
     */
    private JsonArray genreImages(String slug) {
        JsonArray a = new JsonArray();
        for (String type : List.of("story_art", "hero", "poster", "promo"))
            for (String ar : List.of("AR_16_6", "AR_16_9", "AR_4_3", "AR_2_3", "AR_3_4"))
                for (String variant : new String[]{null, "blur"}) {
                    JsonObject i = new JsonObject();
                    i.addProperty("type", type);
                    i.addProperty("aspectRatio", ar);
                    i.addProperty("size", "large");
                    i.addProperty("variant", variant);
                    i.addProperty("location", state.imageUrl(slug, type, ar.substring(3), "large", variant));
                    i.addProperty("url", i.get("location").getAsString());
                    i.addProperty("alt", slug);
                    a.add(i);
                }
        return a;
    }

    private JsonArray channels() {
        JsonArray out = new JsonArray();
        long now = Instant.now().getEpochSecond();
        for (JsonElement e : state.data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            String sn = c.get("shortName").getAsString();
            // nextItemStartTime is the next half-hour boundary in epoch seconds: at 10:17:30 it is
            // 10:30:00, and at exactly 10:30:00 it is 11:00:00. nowPlaying is the title named by
            // the channel's now ref.
            out.add(o("name", c.get("name"), "shortName", sn, "nextItemStartTime", (int) (now - now % 1800 + 1800), "playlistId", "channel-" + sn,
                    "logoTransparent", state.imageUrl("channel-" + sn, "logo", "4_4", "small", null), "nowPlaying", state.title(c.get("now").getAsString())));
        }
        return out;
    }

    /** A title or channel a Play/Download names. */
    private JsonObject playable(String id) {
        // A channel-<shortName> id builds a Channel on the fly, with underlyingId 0 and free
        // false. Other ids, and channel ids that match no channel, go to state.title.
        if (id == null) return null;
        if (id.startsWith("channel-")) {
            for (JsonElement e : state.data.getAsJsonArray("channels")) {
                JsonObject c = e.getAsJsonObject();
                if (id.equals("channel-" + c.get("shortName").getAsString())) {
                    JsonObject ch = new JsonObject();
                    ch.addProperty("__typename", "Channel");
                    ch.addProperty("kind", "channel");
                    ch.addProperty("id", id);
                    ch.addProperty("underlyingId", 0);
                    ch.addProperty("playlistId", id);
                    ch.addProperty("title", c.get("name").getAsString());
                    ch.addProperty("free", false);
                    return ch;
                }
            }
        }
        return state.title(id);
    }

    /** The first episode a series should play for this viewer: the one with a playhead, else the first. */
    private JsonObject resumeEpisode(BackendState.Session s, JsonObject series) {
        // Scans in state.titles order. The first episode of the series is remembered, and the
        // first one this viewer has a playhead for wins; a series without episodes gives null.
        JsonObject first = null;
        Map<String, Integer> ph = s == null ? Map.of() : state.playheads(BackendState.ownerKey(s));
        for (JsonObject t : state.titles.values()) {
            if (!t.get("kind").getAsString().equals("episode") || !t.get("seriesKey").getAsString().equals(BackendState.key(series))) continue;
            if (first == null) first = t;
            if (ph.containsKey(BackendState.key(t))) return t;
        }
        return first;
    }

    /**
     * Returns the episode after ep among the same series in state.titles order. The match is by
     * identity (t == ep), so ep must be the very object held in state.titles; the last episode
     * gives null.
     */
    private JsonObject nextEpisode(JsonObject ep) {
        boolean found = false;
        for (JsonObject t : state.titles.values()) {
            if (!t.get("kind").getAsString().equals("episode") || !t.get("seriesKey").getAsString().equals(ep.get("seriesKey").getAsString())) continue;
            if (found) return t;
            if (t == ep) found = true;
        }
        return null;
    }

    /** The server's play / download decision. */
    private JsonObject flow(BackendState.Session s, String id, Object supported, boolean download, String context) {
        // An unknown id gives a notice rather than an error.
        JsonObject t = playable(id);
        if (t == null) return notice(supported, "Not available", "This title is not available.");
        // A series plays its resume episode, and every check below uses that episode.
        if (t.get("kind").getAsString().equals("series")) t = resumeEpisode(s, t);
        String kind = t.get("kind").getAsString();
        // Free means kind video, or a free flag on the title.
        boolean free = kind.equals("video") || t.has("free") && t.get("free").getAsBoolean();
        String action;
        // && binds tighter than ||. No session, or an anonymous viewer on paid content, gives
        // log_in; signed in but not entitled on paid content gives start_billing. E.g. an
        // anonymous viewer of a video plays, while one of a paid movie gets log_in.
        if (s == null || s.user == null && !free) action = "log_in";
        else if (!BackendState.entitled(s) && !free) action = "start_billing";
        else action = download ? "download_content" : "play_content";
        // Downloads always need a signed-in user, even for free titles.
        if (download && s != null && s.user == null) action = "log_in";
        // This check comes after the action is chosen, so a channel download gets this notice
        // instead of log_in.
        if (download && kind.equals("channel")) return notice(supported, "Not available offline", "Live channels can't be downloaded.");
        // When the app lists supportedActions and the chosen action is not among them, it gets a
        // notice, or a Noop if show_notice is missing too.
        if (supported instanceof List<?> l && !l.isEmpty() && !l.contains(action))
            return notice(supported, "Can't play here", "This title can't be played on this device.");
        switch (action) {
            case "log_in": return typed("LogIn", action);
            case "start_billing": return typed("StartBilling", action);
            default: break;
        }
        // Past this point the viewer may play. Each answer registers a new Stream, whose heartbeat
        // token is set when Stream is constructed, for the caller's session.
        String owner = BackendState.ownerKey(s);
        // A device's earlier streams stay valid: smart play asks for a second answer for a TV and may
        // then play the first on the phone. Only other devices' live streams conflict (heartbeat).
        BackendState.Stream st = new BackendState.Stream();
        st.ownerKey = owner;
        st.sessionToken = s.token;
        // Channels are tracked by their channel- id and titles by their key; this is also the
        // playhead key.
        st.resourceId = kind.equals("channel") ? t.get("id").getAsString() : BackendState.key(t);
        state.streams.put(st.heartbeatToken, st);
        // The stored playhead is used unless context is start_over, which starts at 0.
        int playhead = state.playheads(owner).getOrDefault(st.resourceId, 0);
        if ("start_over".equals(context)) playhead = 0;
        String pid = t.get("playlistId").getAsString(), media = state.base + "media/" + pid;
        // Each answer gets a fresh random license token, and the license URL is under this
        // server's base.
        JsonObject widevine = o("authenticationToken", "lic-" + UUID.randomUUID(), "licenseServerUrl", state.base + "license/widevine");
        // A download gets only a DASH source, a license end 30 days from now truncated to the
        // second, and 48 * 3600 = 172800 seconds of playback.
        if (download) {
            widevine.addProperty("location", media + ".mpd");
            return o("__typename", "DownloadContent", "type", action, "continuationContext", "download:" + st.resourceId,
                    "playheadPosition", playhead, "licenseEndDate", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString(),
                    "playbackDuration", 48 * 3600, "heartbeatToken", st.heartbeatToken, "skipOpening", JsonNull.INSTANCE,
                    "sources", obj("widevine", widevine));
        }
        JsonArray streams = new JsonArray();
        // Two streams per title: DASH with CENC and the license, and unencrypted HLS with widevine
        // null, both 1920x1080 and both under media/<playlistId>.
        for (String[] v : new String[][]{{"DASH", "CENC", ".mpd"}, {"HLS", "NONE", ".m3u8"}})
            streams.add(o("id", "stream-" + v[0].toLowerCase() + "-" + pid, "internalStreamId", "int-" + v[0].toLowerCase() + "-" + pid,
                    "videoQuality", o("width", 1920, "height", 1080), "widevine", v[1].equals("NONE") ? JsonNull.INSTANCE : widevine,
                    "packagingSystem", v[0], "encryptionScheme", v[1], "playlistUrl", media + v[2]));
        // Only episodes have a next item. The binge notice shows 30 s before the end (a duration
        // of 1800 gives 1770, and a duration under 30 gives 0) with a default timer of 10.
        JsonObject next = kind.equals("episode") ? nextEpisode(t) : null;
        int duration = t.has("duration") ? t.get("duration").getAsInt() : 0;
        // Episodes offer Skip intro shown at 5 for 10, jumping to 60. Movies get recommendations
        // 120 s before the end, e.g. a duration of 5400 gives 5280.
        return o("__typename", "PlayContent", "type", action, "continuationContext", "play:" + st.resourceId, "playheadPosition", playhead,
                "streams", streams,
                "belsarioStreamInfo", o("customStreamInfo", o("playlistId", pid, "title", t.get("title")), "heartbeatToken", st.heartbeatToken),
                "closedCaptions", obj("vtt", obj("location", media + ".en.vtt")),
                "currentItem", obj("content", t),
                "nextItem", next == null ? JsonNull.INSTANCE : o(
                        "bingeShowNotice", o("actions", array(o("id", "play_next", "text", "Next episode", "continuationContext", "play:" + BackendState.key(next))),
                                "defaultActionId", "play_next", "defaultActionTimer", 10),
                        "content", next, "showNotice", JsonNull.INSTANCE, "showNoticeAt", Math.max(0, duration - 30)),
                "heartbeatToken", st.heartbeatToken,
                "hints", o("trackingEnabled", false, "trackingId", t.get("id").getAsString(), "videoId", t.get("id"),
                        "resourceId", pid, "videoTitle", t.get("title"), "isLive", kind.equals("channel")),
                "skipOpening", kind.equals("episode") ? o("showAt", 5, "skipTo", 60, "showDuration", 10, "cta", "Skip intro") : JsonNull.INSTANCE,
                "overlayRecommendations", !kind.equals("movie") ? JsonNull.INSTANCE : o("showAt", Math.max(0, duration - 120),
                        "collectionUrl", "recommended", "targetCollection", o("url", "recommended", "resourceId", pid)));
    }

    /**
     * The minimal payload {__typename, type} for an action that needs no data.
     */
    private static JsonObject typed(String typename, String type) { return o("__typename", typename, "type", type); }

    /**
     * With no list, or an empty one, every action is allowed. Otherwise show_notice must be
     * listed, or a Noop is returned.
     */
    private static JsonObject notice(Object supported, String title, String description) {
        if (supported instanceof List<?> l && !l.isEmpty() && !l.contains("show_notice")) return typed("Noop", "noop");
        return o("__typename", "ShowNotice", "type", "show_notice", "title", title, "description", description,
                "actions", array(o("continuationContext", "dismiss", "text", "OK")));
    }

    // ---------------------------------------------------------------- user status

    private JsonArray userStatus(BackendState.Session s, Object resourceIds) {
        JsonArray nodes = new JsonArray();
        // Anything other than a list gives no nodes. Unknown ids, and kinds other than movie,
        // episode and series, are skipped, so there may be fewer nodes than ids.
        if (!(resourceIds instanceof List<?> ids)) return nodes;
        String owner = s == null ? null : BackendState.ownerKey(s);
        for (Object rid : ids) {
            JsonObject t = state.title(String.valueOf(rid));
            if (t == null) continue;
            String kind = t.get("kind").getAsString();
            String key = BackendState.key(t);
            JsonObject n = new JsonObject();
            n.addProperty("resourceId", String.valueOf(rid));
            Integer queued = owner == null ? null : state.queuedItemId(owner, key);
            switch (kind) {
                case "movie", "episode" -> {
                    int ph = owner == null ? 0 : state.playheads(owner).getOrDefault(key, 0);
                    int dur = t.get("duration").getAsInt();
                    n.addProperty("__typename", kind.equals("movie") ? "MovieUserStatus" : "EpisodeUserStatus");
                    n.addProperty("playheadPosition", ph);
                    // Whole minutes left, e.g. a duration of 5400 with a playhead of 1800 gives
                    // "60 min left"; with no playhead the value is null.
                    n.addProperty("timeRemaining1", ph > 0 ? ((dur - ph) / 60) + " min left" : null);
                    n.addProperty("queuedItemId", queued);
                    // canDownload mirrors BackendState.entitled for the session.
                    n.add("canDownload", obj("value", BackendState.entitled(s)));
                    JsonObject ref = new JsonObject();
                    ref.addProperty("underlyingId", t.get("underlyingId").getAsInt());
                    ref.addProperty("movieId", t.get("underlyingId").getAsInt());
                    ref.addProperty("duration", dur);
                    ref.add("trailer", t.get("trailer") == null ? JsonNull.INSTANCE : t.get("trailer"));
                    ref.add("series", t.get("series"));
                    n.add(kind, ref);
                    n.add("mediaActionsState", actions(s, t, ph, queued));
                }
                case "series" -> {
                    // A series reports its resume episode's playhead and texts. resumeTitle reads
                    // "Play S1 E1" when there is no playhead, and with no episode the actions are
                    // built from the series itself.
                    JsonObject ep = resumeEpisode(s, t);
                    int ph = owner == null || ep == null ? 0 : state.playheads(owner).getOrDefault(BackendState.key(ep), 0);
                    n.addProperty("__typename", "SeriesUserStatus");
                    n.addProperty("resumeTitle", ph > 0 ? "Resume " + ep.get("numberedTitle").getAsString() : "Play S1 E1");
                    n.add("queueStatus", obj("queueItemId", queued));
                    n.add("series", obj("trailer", t.get("trailer")));
                    n.add("nextEpisode", ep);
                    JsonObject rsd = obj("resumeEpisodeTitle", ep == null ? "" : ep.get("numberedTitle").getAsString());
                    rsd.addProperty("episodeDescription", ep == null ? "" : ep.get("description").getAsString());
                    n.add("resumeSeriesData", rsd);
                    JsonObject nes = new JsonObject();
                    nes.addProperty("playheadPosition", ph);
                    nes.addProperty("timeRemaining1", ph > 0 && ep != null ? ((ep.get("duration").getAsInt() - ph) / 60) + " min left" : null);
                    n.add("nextEpisodeStatus", nes);
                    n.add("mediaActionsState", actions(s, ep == null ? t : ep, ph, queued));
                }
                default -> { continue; }
            }
            nodes.add(n);
        }
        return nodes;
    }

    private JsonObject actions(BackendState.Session s, JsonObject t, int playhead, Integer queued) {
        boolean free = t.has("free") && t.get("free").getAsBoolean();
        String playId = t.get("playlistId").getAsString();
        JsonObject primary;
        // An entitled viewer, or a signed-in one on free content, gets play or resume (resume when
        // playhead > 0). Free content otherwise gets Watch Free, and paid content gets Subscribe,
        // whose notice depends on whether the viewer is signed in.
        if (s != null && (BackendState.entitled(s) || free && s.user != null))
            primary = playAction(playhead > 0 ? "resume" : "play", playhead > 0 ? "Resume" : "Play", playId, null);
        else if (free) primary = playAction("watch_free", "Watch Free", playId, null);
        else if (s == null || s.user == null) primary = playAction("subscribe", "Subscribe to Watch", playId, "Log in or subscribe to watch.");
        else primary = playAction("subscribe", "Subscribe to Watch", playId, "Choose a plan to watch.");
        JsonArray secondary = new JsonArray();
        // A trailer is offered only when trailer is an object; its play id is video-<trailer id>.
        if (t.has("trailer") && t.get("trailer").isJsonObject())
            secondary.add(playAction("watch_trailer", "Trailer", "video-" + t.getAsJsonObject("trailer").get("id").getAsString(), null));
        // Start Over needs both a playhead and entitlement. My List toggles between add and remove
        // depending on whether the title is queued, and anonymous viewers get Log In instead.
        if (playhead > 0 && BackendState.entitled(s)) secondary.add(playAction("start_over", "Start Over", playId, null));
        if (s != null && s.user != null) {
            JsonObject b = obj("__typename", "MediaBasicAction");
            b.addProperty("cta", queued == null ? "My List" : "Remove");
            b.addProperty("basicActionType", queued == null ? "add_my_list" : "remove_my_list");
            secondary.add(b);
        } else secondary.add(playAction("login", "Log In", playId, null));
        // Download is offered to entitled viewers for anything except a whole series.
        if (BackendState.entitled(s) && !t.get("kind").getAsString().equals("series")) secondary.add(playAction("download", "Download", playId, null));
        JsonObject o = obj("primaryAction", primary);
        o.add("secondaryActions", secondary);
        return o;
    }

    /**
     * continuationContext and playFlowActionType both carry the type, e.g. resume; notice is null
     * unless given.
     */
    private static JsonObject playAction(String type, String cta, String id, String notice) {
        return o("__typename", "MediaPlayFlowAction", "continuationContext", type, "cta", cta, "id", id, "playFlowActionType", type, "notice", notice);
    }

    // ---------------------------------------------------------------- subscriptions, account

    private JsonObject product(JsonObject offer) {
        // The offer's cycle becomes displayBillingCycle, and its price becomes
        // price.formattedAmount.
        return o("__typename", "Product", "externalIdentifier", offer.get("externalIdentifier"), "name", offer.get("name"),
                "displayBillingCycle", offer.get("cycle"), "price", obj("formattedAmount", offer.get("price")));
    }

    /**
     * Not entitled gives canCancelSubscription false and PlanChangeNotSupported. Entitled lists
     * every offer, with the one matching the user's plan as CurrentPlan. Alternatives whose id
     * starts with annual are UPGRADE and the rest DOWNGRADE, so moving from monthly to annual_x is
     * an UPGRADE.
     */
    private JsonObject subscription(BackendState.Session s) {
        JsonObject out = new JsonObject();
        out.add("canCancelSubscription", obj("value", BackendState.entitled(s)));
        if (!BackendState.entitled(s)) {
            JsonObject pc = obj("__typename", "PlanChangeNotSupported");
            pc.addProperty("cta", "OK");
            pc.addProperty("reason", "You have no plan to change.");
            out.add("planChange", pc);
            return out;
        }
        JsonArray selection = new JsonArray();
        for (JsonElement e : state.data.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            boolean current = offer.get("externalIdentifier").getAsString().equals(s.user.plan);
            JsonObject plan = obj("__typename", current ? "CurrentPlan" : "AlternativePlan");
            plan.add("label", obj("text", current ? "Current plan" : "Switch plan"));
            plan.addProperty("legal", offer.get("legal").getAsString());
            plan.add("product", product(offer));
            if (!current) plan.addProperty("changeDirection", offer.get("externalIdentifier").getAsString().startsWith("annual") ? "UPGRADE" : "DOWNGRADE");
            selection.add(plan);
        }
        JsonObject ps = obj("__typename", "PlanSelection");
        ps.addProperty("cta", "Change plan");
        ps.add("selection", selection);
        out.add("planChange", ps);
        return out;
    }

    /**
     * planName stays None unless the viewer is entitled and the plan matches an offer, which gives
     * name (price), e.g. Monthly (9.99). Only the Plan field carries an action.
     */
    private JsonObject userSubscription(BackendState.Session s) {
        boolean ent = BackendState.entitled(s);
        String planName = "None";
        for (JsonElement e : state.data.getAsJsonArray("offers"))
            if (ent && e.getAsJsonObject().get("externalIdentifier").getAsString().equals(s.user.plan))
                planName = e.getAsJsonObject().get("name").getAsString() + " (" + e.getAsJsonObject().get("price").getAsString() + ")";
        JsonArray fields = new JsonArray();
        for (String[] f : new String[][]{{"Plan", ent ? planName : "None"}, {"Status", ent ? "Active" : "Inactive"}, {"Billed through", ent ? "Google Play" : "-"}})
            fields.add(o("__typename", "SubscriptionField", "label", f[0], "value", o("__typename", "SubscriptionFieldStringValue", "text", f[1]),
                    "action", !f[0].equals("Plan") ? JsonNull.INSTANCE : o("__typename", "SubscriptionAction", "type", ent ? "change_plan" : "subscribe",
                            "label", ent ? "Change plan" : "Subscribe", "message", ent ? "Pick another plan." : "Choose a plan to start watching.")));
        return o("__typename", "UserSubscription",
                "statusMessage", o("message", ent ? "Your subscription is active." : "You have no active subscription.", "providerName", ent ? "Google Play" : null),
                "fields", fields,
                "changePlanResult", o("__typename", ent ? "PlanSelection" : "PlanChangeNotSupported", "cta", "Change plan", "reason", ent ? null : "You have no plan to change."));
    }

    /**
     * Entitled viewers are told to cancel first. Others get two steps: a continue screen, then a
     * confirmation whose primary action is SEND.
     */
    private JsonObject previewDeletion(BackendState.Session s) {
        JsonObject cancel = o("cta", "Cancel", "type", "CANCEL");
        if (BackendState.entitled(s))
            return o("__typename", "CancelSubscriptionFirst", "title", "Cancel your subscription first",
                    "disclaimer", "Your subscription is billed through Google Play. Cancel it there before deleting your account.",
                    "primaryAction", o("cta", "Manage subscription", "type", "CANCEL_SUBSCRIPTION"), "secondaryActions", array(cancel));
        return o("__typename", "ContinueAccountDeletion",
                "accountDeletionCopy", o("title", "Delete your account?", "disclaimer", "Your list and viewing history will be removed.",
                        "primaryAction", o("cta", "Continue", "type", "CONTINUE"), "secondaryActions", array(cancel)),
                "confirmationMessage", o("title", "Are you sure?", "disclaimer", "This can't be undone.",
                        "primaryAction", o("cta", "Delete account", "type", "SEND"), "secondaryActions", array(cancel)));
    }

    // ================================================================ media and images

    /** A title's manifests last as long as the title (a player resumes at its playhead), a channel's 10 s. */
    private Res media(Req r) {
        // Only the last segment counts, and the title is looked up by that name without its
        // extension (abc.mpd looks up abc). Unknown names last 10 s.
        String file = r.seg.size() > 1 ? r.seg.get(r.seg.size() - 1) : "";
        JsonObject t = state.title(file.replaceFirst("\\.[^.]*$", ""));
        int seconds = t != null && t.has("duration") ? t.get("duration").getAsInt() : 10;
        // A static manifest with one 640x360 representation whose BaseURL is the same name ending
        // in .mp4; e.g. a duration of 5400 gives PT5400S.
        if (file.endsWith(".mpd")) {
            String mpd = "<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT" + seconds + "S\" minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">\n"
                    + " <Period><AdaptationSet mimeType=\"video/mp4\"><Representation id=\"1\" bandwidth=\"500000\" width=\"640\" height=\"360\" codecs=\"avc1.42c01e\"><BaseURL>" + file.replace(".mpd", ".mp4") + "</BaseURL></Representation></AdaptationSet></Period>\n</MPD>\n";
            return new Res(200, null, mpd.getBytes(StandardCharsets.UTF_8), "application/dash+xml");
        }
        // A single segment as long as the title, closed by EXT-X-ENDLIST; the segment name is the
        // same name ending in .ts.
        if (file.endsWith(".m3u8"))
            return new Res(200, null, ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds + "\n#EXTINF:" + seconds + ".0,\n" + file.replace(".m3u8", ".ts") + "\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
        if (file.endsWith(".vtt"))
            return new Res(200, null, "WEBVTT\n\n00:00:01.000 --> 00:00:04.000\nStand-in subtitles.\n".getBytes(StandardCharsets.UTF_8), "text/vtt");
        // Any other file, such as the .mp4 and .ts segments, is an empty 200.
        return new Res(200, null, new byte[0], "application/octet-stream");
    }

    /** A small PNG whose colour follows the image's path, sized by its aspect ratio. */
    private Res image(Req r) {
        String name = r.path;
        int w = 160, h = 90;
        // The first _a_b_ in the path sets the size to 32a x 32b, halved until both sides are at
        // most 320; e.g. _16_9_ gives 512x288, then 256x144, and _2_3_ gives 64x96. Paths
        // containing /logo/ are 96x32, and all others 160x90.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d+)_(\\d+)_").matcher(name);
        if (name.contains("/logo/")) { w = 96; h = 32; } // a logo is a bar's: wide and low
        else if (m.find()) { int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2)); w = 32 * a; h = 32 * b; while (w > 320 || h > 320) { w /= 2; h /= 2; } }
        // Each side is at least 8 pixels, so a zero in the ratio still yields an image.
        BufferedImage img = new BufferedImage(Math.max(w, 8), Math.max(h, 8), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        // The hue comes from the path's hash, so the same path always gets the same colour;
        // saturation and brightness are fixed.
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.55f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // An IOException is rethrown unchecked and answered 500 by handle.
        try { javax.imageio.ImageIO.write(img, "png", bos); } catch (IOException e) { throw new IllegalStateException(e); }
        return new Res(200, null, bos.toByteArray(), "image/png");
    }

    // ================================================================ REST naming

    /**
     * REST bodies go out in snake_case (the naming the app's Gson uses for its entities). Keys that
     * start with a digit ("16_9") are also sent with a leading underscore ("_16_9"), the spelling of
     * the entity fields that hold them.
     */
    static JsonElement rest(JsonElement e) {
        // Nulls and primitives pass through unchanged. Arrays and objects are copied rather than
        // changed in place, so objects shared with state keep their own key spelling.
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(rest(x));
            return a;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
            // Keys are renamed by BackendState.snake; values are converted recursively before
            // being added.
            String k = BackendState.snake(m.getKey());
            JsonElement v = rest(m.getValue());
            o.add(k, v);
            // A key that starts with a digit is written twice with the same value, e.g. 16_9 and
            // _16_9. The empty key is never doubled.
            if (!k.isEmpty() && Character.isDigit(k.charAt(0))) o.add("_" + k, v);
        }
        return o;
    }
}
