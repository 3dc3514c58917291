/*
 * Builds an in-memory catalogue and account state from backend-data.json, with every {base} in it
 * replaced by the base URL, at construction. It answers title, collection, session, list and
 * playhead lookups against the shared concurrent maps that the server code reads and changes.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the app's backend, which can't be had here: its catalogue (read from
 * backend-data.json on the class path) and its state in memory (sessions, users, my list,
 * playheads, heartbeats, entitlements). Titles are kept as source objects in the GraphQL schema's
 * camelCase shape; REST shapes are derived from them by the server.
 */
final class BackendState {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final boolean VERBOSE = Boolean.getBoolean("standin.backend.verbose");

    static void log(String msg) { if (VERBOSE) System.err.println("[standin-backend] " + msg); }

    /** A user account. */
    static final class User {
        long userId; String email, password, firstName, lastName, username, zipcode, serviceLevel, plan;
        int parentalLevel; volatile boolean entitled;
    }

    /** A session: device-only, or tied to a user. */
    static final class Session {
        final String token = "st-" + UUID.randomUUID();
        final String guid = UUID.randomUUID().toString();
        String deviceGuid;
        volatile User user;
    }

    /** One stream a Play/Download answer handed out; heartbeats name it by its token. */
    static final class Stream {
        final String heartbeatToken = "hb-" + UUID.randomUUID();
        String ownerKey, sessionToken, resourceId; long lastBeat;
    }

    final String base;
    final JsonObject data;
    /** Titles by key "movie:101", "series:201", "season:2011", "episode:30101", "video:901". */
    final Map<String, JsonObject> titles = new LinkedHashMap<>();
    final Map<String, JsonObject> collections = new LinkedHashMap<>();
    final Map<String, JsonObject> widgets = new LinkedHashMap<>();

    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, User> usersByEmail = new ConcurrentHashMap<>();
    /** Devices on which a user logged in: later anonymous POST sessions from them get that user. */
    final Map<String, User> deviceUsers = new ConcurrentHashMap<>();
    /** My list per owner: queue item id -> title key. */
    final Map<String, Map<Integer, String>> queues = new ConcurrentHashMap<>();
    /** Playheads per owner: title key -> seconds. */
    final Map<String, Map<String, Integer>> playheads = new ConcurrentHashMap<>();
    final Map<String, Stream> streams = new ConcurrentHashMap<>();
    final Map<String, String> ovxVersions = new ConcurrentHashMap<>();
    final AtomicInteger ids = new AtomicInteger(60000);
    /** Analytics events the app sent (POST track), oldest first. */
    final List<JsonObject> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    BackendState(String base) {
        this.base = base;
        try (InputStream in = BackendState.class.getResourceAsStream("/standin/backend/backend-data.json")) {
            if (in == null) throw new IllegalStateException("standin/backend/backend-data.json not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            data = JsonParser.parseString(text).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = GSON.fromJson(o, User.class);
            u.entitled = o.get("entitled").getAsBoolean();
            usersByEmail.put(u.email.toLowerCase(), u);
        }
        for (JsonElement e : data.getAsJsonArray("widgets")) widgets.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("movies")) addMovie(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("series")) addSeries(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("collections")) {
            JsonObject c = e.getAsJsonObject();
            collections.put(c.get("shortName").getAsString(), c);
        }
        // Seeded viewing state of the entitled user: a started movie and episode, and a my-list entry.
        User seeded = usersByEmail.get("viewer@example.com");
        if (seeded != null) {
            playheads(ownerKey(seeded)).put("movie:101", 2450);
            playheads(ownerKey(seeded)).put("episode:30102", 900);
            queue(ownerKey(seeded)).put(ids.incrementAndGet(), "movie:104");
        }
    }

    // ---------------------------------------------------------------- catalogue

    private JsonObject common(String kind, JsonObject src) {
        int id = src.get("id").getAsInt();
        JsonObject t = new JsonObject();
        t.addProperty("__typename", switch (kind) { case "movie" -> "Movie"; case "series" -> "Series"; case "episode" -> "Episode"; default -> "Video"; });
        t.addProperty("kind", kind);
        t.addProperty("id", String.valueOf(id));
        t.addProperty("underlyingId", id);
        t.addProperty("playlistId", kind + "-" + id);
        t.addProperty("amazonContentId", "amzn-" + kind + "-" + id);
        t.addProperty("googleContentId", "gplay-" + kind + "-" + id);
        t.addProperty("title", src.get("title").getAsString());
        t.add("images", images(kind + "-" + id));
        t.add("links", array(obj("url", base + "watch/" + kind + "/" + id)));
        t.add("rating", obj("value", src.has("rating") ? src.get("rating").getAsString() : "TV-14"));
        return t;
    }

    private void addCredits(JsonObject t, JsonObject src) {
        JsonArray credits = new JsonArray();
        for (JsonElement c : src.getAsJsonArray("cast")) {
            JsonArray a = c.getAsJsonArray();
            JsonObject p = obj("__typename", a.get(0).getAsString());
            p.addProperty("name", a.get(1).getAsString());
            p.addProperty("role", a.get(2).getAsString());
            credits.add(p);
        }
        t.add("credits", credits);
        JsonArray genres = new JsonArray();
        for (JsonElement g : src.getAsJsonArray("genres")) genres.add(obj("name", g.getAsString()));
        t.add("genres", genres);
        JsonArray labels = new JsonArray();
        for (JsonElement l : src.getAsJsonArray("labels")) labels.add(obj("text", l.getAsString()));
        t.add("labels", labels);
        t.addProperty("shortName", src.get("shortName").getAsString());
        t.addProperty("synopsis", src.get("synopsis").getAsString());
        t.addProperty("shortDescription", src.get("synopsis").getAsString());
        t.addProperty("description", src.get("synopsis").getAsString());
        t.addProperty("promotionalMessage", src.getAsJsonArray("labels").isEmpty() ? "" : src.getAsJsonArray("labels").get(0).getAsString());
        t.addProperty("mpaaRating", src.get("rating").getAsString());
        JsonObject imdb = obj("imdbLogo", base + "images/logo/imdb.png");
        imdb.addProperty("rating", src.get("imdb").getAsDouble());
        t.add("imdbData", imdb);
        JsonObject da = obj("logo", base + "images/logo/ad.png");
        da.addProperty("available", true);
        t.add("descriptiveAudio", da);
        t.add("widgetRef", JsonNull.INSTANCE);
        int trailerId = src.get("trailer").getAsInt();
        t.add("trailer", obj("id", String.valueOf(trailerId)));
        JsonObject trailer = new JsonObject();
        trailer.addProperty("id", trailerId);
        trailer.addProperty("title", src.get("title").getAsString() + " - Trailer");
        trailer.addProperty("duration", 120);
        trailer.addProperty("shortName", src.get("shortName").getAsString() + "-trailer");
        trailer.addProperty("synopsis", "Official trailer.");
        trailer.addProperty("rating", src.get("rating").getAsString());
        trailer.addProperty("imdb", 0.0);
        JsonObject v = common("video", trailer);
        v.addProperty("duration1", "2:00");
        v.addProperty("duration", 120);
        v.addProperty("trailerOf", t.get("kind").getAsString() + ":" + src.get("id").getAsInt());
        titles.put("video:" + trailerId, v);
    }

    private void addMovie(JsonObject src) {
        JsonObject t = common("movie", src);
        addCredits(t, src);
        t.addProperty("duration", src.get("duration").getAsInt());
        t.addProperty("releaseYear", src.get("year").getAsInt());
        t.addProperty("years", String.valueOf(src.get("year").getAsInt()));
        t.addProperty("free", src.get("free").getAsBoolean());
        t.add("widgetRef", widgetRef("7002"));
        titles.put("movie:" + src.get("id").getAsInt(), t);
    }

    private void addSeries(JsonObject src) {
        JsonObject s = common("series", src);
        addCredits(s, src);
        s.addProperty("years", src.get("years").getAsString());
        s.add("airDates", obj("displayValue", src.get("years").getAsString()));
        s.add("widgetRef", widgetRef("7002"));
        JsonArray extras = new JsonArray();
        extras.add(titles.get("video:" + src.get("trailer").getAsInt()));
        s.add("extras", extras);
        int seasons = 0, episodes = 0, firstYear = 0;
        for (JsonElement se : src.getAsJsonArray("seasons")) {
            JsonObject seSrc = se.getAsJsonObject();
            seasons++;
            JsonObject season = new JsonObject();
            season.addProperty("__typename", "Season");
            season.addProperty("kind", "season");
            season.addProperty("id", seSrc.get("id").getAsString());
            season.addProperty("number", seSrc.get("number").getAsInt());
            season.addProperty("title", "Season " + seSrc.get("number").getAsInt());
            season.addProperty("seriesKey", "series:" + s.get("underlyingId").getAsInt());
            season.add("extras", extras);
            JsonArray eps = new JsonArray();
            for (JsonElement ep : seSrc.getAsJsonArray("episodes")) {
                JsonObject epSrc = ep.getAsJsonObject().deepCopy();
                episodes++;
                epSrc.addProperty("rating", src.get("rating").getAsString());
                JsonObject e = common("episode", epSrc);
                int n = epSrc.get("number").getAsInt();
                if (firstYear == 0) firstYear = epSrc.get("year").getAsInt();
                e.addProperty("movieId", epSrc.get("id").getAsInt());
                e.addProperty("number", n);
                e.addProperty("seasonNumber", seSrc.get("number").getAsInt());
                e.addProperty("shortTitle", epSrc.get("title").getAsString());
                e.addProperty("title1", epSrc.get("title").getAsString());
                e.addProperty("numberedTitle", "S" + seSrc.get("number").getAsInt() + " E" + n + " - " + epSrc.get("title").getAsString());
                e.addProperty("title", s.get("title").getAsString() + ": " + epSrc.get("title").getAsString());
                e.addProperty("description", epSrc.get("description").getAsString());
                e.addProperty("synopsis", epSrc.get("description").getAsString());
                e.addProperty("duration", epSrc.get("duration").getAsInt());
                e.addProperty("releaseYear", epSrc.get("year").getAsInt());
                e.addProperty("free", epSrc.get("free").getAsBoolean());
                e.addProperty("mpaaRating", src.get("rating").getAsString());
                e.addProperty("shortName", src.get("shortName").getAsString() + "-s" + seSrc.get("number").getAsInt() + "e" + n);
                e.addProperty("seasonKey", "season:" + seSrc.get("id").getAsString());
                e.addProperty("seriesKey", "series:" + s.get("underlyingId").getAsInt());
                JsonObject seriesRef = new JsonObject();
                seriesRef.addProperty("title", s.get("title").getAsString());
                seriesRef.addProperty("underlyingId", s.get("underlyingId").getAsInt());
                seriesRef.add("trailer", s.get("trailer"));
                e.add("series", seriesRef);
                JsonObject seasonRef = new JsonObject();
                seasonRef.addProperty("id", season.get("id").getAsString());
                seasonRef.addProperty("title", season.get("title").getAsString());
                seasonRef.addProperty("number", season.get("number").getAsInt());
                e.add("season", seasonRef);
                titles.put("episode:" + epSrc.get("id").getAsInt(), e);
                eps.add(e);
            }
            season.add("episodes", eps);
            titles.put("season:" + seSrc.get("id").getAsString(), season);
        }
        s.addProperty("releaseYear", firstYear);
        s.addProperty("seasonsEpisodesTitle", seasons + (seasons == 1 ? " Season, " : " Seasons, ") + episodes + " Episodes");
        s.addProperty("duration", 0);
        titles.put("series:" + s.get("underlyingId").getAsInt(), s);
    }

    private JsonObject widgetRef(String widgetId) {
        JsonObject w = widgets.isEmpty() ? null : widgets.get(widgetId);
        JsonObject r = new JsonObject();
        r.addProperty("id", Integer.parseInt(widgetId));
        r.addProperty("templateName", w == null ? "promotional_banner" : w.get("template").getAsString());
        return r;
    }

    /** Every image variant the app asks for, as {type, aspectRatio, size, variant, location}. */
    private JsonArray images(String slug) {
        JsonArray a = new JsonArray();
        for (String type : List.of("story_art", "poster", "hero", "title_treatment", "icon"))
            for (String ar : List.of("AR_16_9", "AR_4_3", "AR_16_6", "AR_2_3", "AR_4_4", "AR_3_4"))
                for (String size : List.of("small", "medium", "large", "xlarge"))
                    for (String variant : new String[]{null, "blur"}) {
                        JsonObject i = new JsonObject();
                        i.addProperty("type", type);
                        i.addProperty("aspectRatio", ar.substring(3)); // the schema's answer: "16_9" for AR_16_9
                        i.addProperty("size", size);
                        i.addProperty("variant", variant == null ? "default" : variant);
                        i.addProperty("location", imageUrl(slug, type, ar.substring(3), size, variant));
                        i.addProperty("url", i.get("location").getAsString());
                        i.addProperty("alt", slug);
                        a.add(i);
                    }
        return a;
    }

    String imageUrl(String slug, String type, String ar, String size, String variant) {
        return base + "images/" + slug + "/" + type + "_" + ar + "_" + size + (variant == null ? "" : "_" + variant) + ".png";
    }

    /** Finds a title by key ("movie:101"), playlist id ("movie-101"), numeric id, GraphQL id or short name. */
    JsonObject title(String ref) {
        if (ref == null) return null;
        if (titles.containsKey(ref)) return titles.get(ref);
        String r = ref.trim();
        for (String kind : List.of("movie", "series", "episode", "season", "video")) {
            if (r.startsWith(kind + "-") || r.startsWith(kind + "_")) {
                JsonObject t = titles.get(kind + ":" + r.substring(kind.length() + 1));
                if (t != null) return t;
            }
        }
        for (String kind : List.of("movie", "series", "episode", "season", "video")) {
            JsonObject t = titles.get(kind + ":" + r);
            if (t != null) return t;
        }
        for (JsonObject t : titles.values())
            if (t.has("shortName") && t.get("shortName").getAsString().equals(r)) return t;
        return null;
    }

    static String key(JsonObject t) {
        String id = t.get("kind").getAsString().equals("season") ? t.get("id").getAsString() : String.valueOf(t.get("underlyingId").getAsInt());
        return t.get("kind").getAsString() + ":" + id;
    }

    JsonObject collection(String idOrShortName) {
        JsonObject c = collections.get(idOrShortName);
        if (c != null) return c;
        for (JsonObject x : collections.values()) if (x.get("id").getAsString().equals(idOrShortName)) return x;
        return null;
    }

    // ---------------------------------------------------------------- sessions and users

    Session newSession(String deviceGuid, User user) {
        Session s = new Session();
        s.deviceGuid = deviceGuid;
        s.user = user;
        sessions.put(s.token, s);
        return s;
    }

    Session session(String token) { return token == null ? null : sessions.get(token); }

    User user(String email) { return email == null ? null : usersByEmail.get(email.trim().toLowerCase()); }

    User createUser(String email, String password) {
        User u = new User();
        u.userId = ids.incrementAndGet();
        u.email = email.trim();
        u.password = password;
        u.firstName = ""; u.lastName = ""; u.username = email.split("@")[0]; u.zipcode = "";
        u.parentalLevel = 4; u.serviceLevel = "none"; u.entitled = false;
        usersByEmail.put(u.email.toLowerCase(), u);
        return u;
    }

    /** Whose list and playheads a session uses: the user's, else the device session's own. */
    static String ownerKey(Session s) { return s.user != null ? ownerKey(s.user) : "session:" + s.token; }
    static String ownerKey(User u) { return "user:" + u.userId; }

    static boolean entitled(Session s) { return s != null && s.user != null && s.user.entitled; }

    Map<Integer, String> queue(String owner) { return queues.computeIfAbsent(owner, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>())); }
    Map<String, Integer> playheads(String owner) { return playheads.computeIfAbsent(owner, k -> new ConcurrentHashMap<>()); }

    Integer queuedItemId(String owner, String titleKey) {
        for (Map.Entry<Integer, String> e : new ArrayList<>(queue(owner).entrySet())) if (e.getValue().equals(titleKey)) return e.getKey();
        return null;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** An object from key/value pairs: o("a", 1, "b", "x"); JsonElement values go in as they are. */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2)
            r.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        return r;
    }

    static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        o.add(k, GSON.toJsonTree(v));
        return o;
    }

    static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement i : items) a.add(i);
        return a;
    }

    static String str(JsonObject o, String... path) {
        JsonElement e = get(o, path);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Reads a nested member; each name matches its snake_case or camelCase spelling. */
    static JsonElement get(JsonObject o, String... path) {
        JsonElement cur = o;
        for (String p : path) {
            if (cur == null || !cur.isJsonObject()) return null;
            JsonObject co = cur.getAsJsonObject();
            JsonElement next = co.get(p);
            if (next == null) next = co.get(snake(p));
            if (next == null) next = co.get(camel(p));
            cur = next;
        }
        return cur;
    }

    static String snake(String s) { return s.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(); }

    static String camel(String s) {
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '_' && i > 0 && i + 1 < s.length() && Character.isLetter(s.charAt(i + 1))) { up = true; continue; }
            b.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return b.toString();
    }

    static InputStreamReader reader(InputStream in) { return new InputStreamReader(in, StandardCharsets.UTF_8); }
}
