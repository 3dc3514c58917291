package standin.tv;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.belsario.config.api.ChannelConfig;
import tv.belsario.sync.channel.implementations.pubnub.PubnubService;

/**
 * Stand-in for the streaming app on the stand-in TV ({@link TvServer}): its side of the companion SDK's
 * sync channel. While the app runs (launched over DIAL or ECP) it is a client of the PubNub stand-in and
 * answers the phone's sync messages as a TV app does: a {@code hello} request with a {@code hello}
 * response (and the video in progress), {@code start_video} starts the title at the given position, {@code play}, {@code pause},
 * {@code seek} and {@code stop} change the player, track messages switch its tracks, and each change is
 * answered with a {@code status} message (vstatus: id, st, du, po). {@code event} messages (e.g. the TV
 * sign-in) are kept. When the app stops it reports the video INTERRUPTED and says
 * {@code olleh} (goodbye). Its state is what the messages
 * made it: the video, the player state and position, the tracks and the events received.
 */
public final class TvApp implements PubnubService.ChannelMessageListener {

    private static volatile TvApp running;

    private final TvServer tv;
    private final String channelId;
    private final PubnubService pubnub = new PubnubService(new ChannelConfig("standin-sub", "standin-pub", null));
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private String phoneChannel = "";
    private String videoId;
    private String videoTitle;
    private JSONObject streamInfo;
    private String state = "IDLE";
    private long positionMs;
    private long durationMs = 3_600_000L;
    private String textTrack = "";
    private String audioTrack = "";
    private int tx;

    private TvApp(TvServer tv, String channelId) {
        this.tv = tv;
        this.channelId = channelId;
    }

    /** The app on screen of the last TV that launched one, or null. */
    public static TvApp current() { return running; }

    static void launched(TvServer tv, String channelId, Map<String, String> params) {
        TvApp old = running;
        if (old != null && old.channelId.equals(channelId)) return;
        if (old != null) old.exit();
        TvApp app = new TvApp(tv, channelId);
        running = app;
        app.pubnub.subscribe(PubnubService.ALL_CHANNELS, app, null);
    }

    static void stopped(String channelId) {
        TvApp app = running;
        if (app != null && app.channelId.equals(channelId)) {
            app.exit();
            running = null;
        }
    }

    private synchronized void exit() {
        if (videoId != null && !"FINISHED".equals(state)) {
            state = "INTERRUPTED";
            sendStatus();
        }
        // "olleh" (hello backwards) tells the phone the app has left.
        JSONObject bye = new JSONObject();
        try {
            bye.put("vers", 1);
            bye.put("cmd", command("olleh"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(bye);
        pubnub.unsubscribe(PubnubService.ALL_CHANNELS);
    }

    // ---- what the app shows ----

    public synchronized String videoId() { return videoId; }

    public synchronized String videoTitle() { return videoTitle; }

    /** The stream the phone handed on with the video (vinfoext customstreaminfo), or null. */
    public synchronized JSONObject streamInfo() { return streamInfo; }

    public synchronized String state() { return state; }

    public synchronized long positionMs() { return positionMs; }

    public synchronized String textTrack() { return textTrack; }

    public synchronized String audioTrack() { return audioTrack; }

    /** Names of the sync commands received, in order. */
    public List<String> commands() {
        List<String> names = new ArrayList<>();
        synchronized (received) {
            for (JSONObject m : received) names.add(m.optJSONObject("b").optJSONObject("cmd").optString("name"));
        }
        return names;
    }

    /** The events received: {"type", "data"}. */
    public List<JSONObject> events() {
        synchronized (events) { return new ArrayList<>(events); }
    }

    // ---- the sync channel ----

    @Override
    public synchronized void onMessage(String channel, JSONObject message) {
        JSONObject body = message.optJSONObject("b");
        JSONObject cmd = body != null ? body.optJSONObject("cmd") : null;
        if (cmd == null) return;
        received.add(message);
        phoneChannel = channel != null ? channel : "";
        String param = cmd.optString("param", "");
        switch (cmd.optString("name")) {
            case "hello":
                if ("req".equalsIgnoreCase(cmd.optString("type"))) send(hello());
                break;
            case "start_video": {
                JSONObject vinfo = body.optJSONObject("vinfo");
                JSONObject ext = body.optJSONObject("vinfoext");
                videoId = vinfo != null ? vinfo.optString("id", null) : null;
                videoTitle = ext != null ? ext.optString("title", null) : null;
                streamInfo = ext != null ? ext.optJSONObject("customstreaminfo") : null;
                positionMs = parseLong(param) * 1000L;
                state = "PLAYING";
                sendStatus();
                break;
            }
            case "play":
                if (videoId != null) { state = "PLAYING"; sendStatus(); }
                break;
            case "pause":
                if (videoId != null) { state = "PAUSED"; sendStatus(); }
                break;
            case "seek":
                if (videoId != null) { positionMs = Math.max(0, Math.min(durationMs, parseLong(param))); sendStatus(); }
                break;
            case "stop":
                if (videoId != null) { state = "FINISHED"; sendStatus(); }
                break;
            case "enableTrack":
                textTrack = param; sendStatus();
                break;
            case "disableTrack":
                textTrack = ""; sendStatus();
                break;
            case "changeAudioTrack":
                audioTrack = param; sendStatus();
                break;
            case "event": {
                JSONObject einfo = body.optJSONObject("einfo");
                if (einfo != null) events.add(einfo);
                break;
            }
            default:
                break;
        }
    }

    /** The answer to the phone's hello request: who the TV is and the video in progress. */
    private JSONObject hello() {
        JSONObject body = new JSONObject();
        try {
            body.put("vers", 1);
            body.put("cmd", command("hello"));
            JSONObject hstatus = new JSONObject();
            hstatus.put("id", tv.friendlyName());
            hstatus.put("type", "roku");
            boolean inProgress = videoId != null && !"FINISHED".equals(state) && !"INTERRUPTED".equals(state);
            hstatus.put("vip", inProgress);
            body.put("hstatus", hstatus);
            if (inProgress) {
                body.put("vstatus", vstatus());
                body.put("vinfo", new JSONObject().put("id", videoId).put("islive", false));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    private void sendStatus() {
        JSONObject body = new JSONObject();
        try {
            body.put("vers", 1);
            body.put("cmd", command("status"));
            JSONObject vinfo = new JSONObject();
            vinfo.put("id", videoId);
            vinfo.put("islive", false);
            body.put("vinfo", vinfo);
            if (videoTitle != null) body.put("vinfoext", new JSONObject().put("title", videoTitle));
            body.put("vstatus", vstatus());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(body);
    }

    private JSONObject vstatus() throws JSONException {
        JSONObject v = new JSONObject();
        v.put("id", videoId);
        v.put("st", state);
        v.put("du", durationMs);
        v.put("po", positionMs);
        v.put("islive", false);
        return v;
    }

    private static JSONObject command(String name) throws JSONException {
        JSONObject cmd = new JSONObject();
        cmd.put("type", "rsp");
        cmd.put("ns", "video");
        cmd.put("name", name);
        return cmd;
    }

    private void send(JSONObject body) {
        try {
            JSONObject header = new JSONObject();
            header.put("id", tv.friendlyName());
            header.put("nm", tv.friendlyName());
            header.put("tx", ++tx);
            header.put("ty", "tv");
            JSONObject message = new JSONObject();
            message.put("h", header);
            message.put("b", body);
            pubnub.publish(phoneChannel, message, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLong(String s) {
        try {
            return (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
