/*
 * Gives every sync channel a common base: it stores what connect was given, the session, device
 * and channel names, per-track-type status and the last-receive time, and re-emits each received
 * message to the receivers registered on it. The send and session-event methods here only log, so
 * a subclass overrides them to reach the screen and can call super to keep the log line. reset
 * clears per-session data only; the config, callback, device id and channel name survive it, and
 * getChannel builds the subclass's own channel on demand.
 */
package tv.belsario.repackaged;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Base of the sync clients that talk to the app on a screen. It keeps the connection state, the
 * config, session and device ids and the time of the last received message, logs each outgoing
 * call, and hands every received message on to its own receivers. Subclasses build and send the
 * actual messages.
 */
public abstract class SyncChannel extends SyncMessageEmitter implements SyncMessageEmitter.SyncMessageReceiver {

    private static final String TAG = "SyncChannel";

    /**
     * isAvailable treats CONNECTING and CONNECTED alike; isConnected accepts only CONNECTED.
     */
    public enum ConnectionState {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Starts NOT_CONNECTED and is never changed in this class; subclasses set it and call
     * notifyConnectionStateChanged to log the change.
     */
    protected ConnectionState connectionState = ConnectionState.NOT_CONNECTED;
    /**
     * Kept from the latest connect and replaced by the next one; reset and disconnect leave it
     * alone.
     */
    protected IChannelProvider.IChannelStatusCallback statusCallback;
    protected SyncChannelConfig config;
    protected String tag;
    /**
     * Cleared by reset and by unregister with the matching id; deviceId and channelName are never
     * cleared here.
     */
    protected String sessionId;
    protected String deviceId;
    protected String channelName;

    /**
     * Built by getChannel; a null from createChannel is not cached, so createChannel runs again on
     * every call until it returns a channel.
     */
    private BaseChannel baseChannel;
    /**
     * Indexed by track type, so only types 0 to 7 can be kept; getTrackStatus and setTrackStatus
     * ignore any other value.
     */
    private final VideoTrackStatus[] trackStatus = new VideoTrackStatus[8];
    /** Time of the last received message, 0 when none was received since connect. */
    private volatile long lastUpdate;

    /**
     * Subclasses that send through a channel of their own build it here; it is created on the
     * first getChannel call. The default has none.
     */
    protected BaseChannel createChannel() {
        return null;
    }

    public BaseChannel getChannel() {
        if (baseChannel == null) {
            baseChannel = createChannel();
        }
        return baseChannel;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Available once a connection is under way or made.
     */
    public boolean isAvailable() {
        return getConnectionState() != ConnectionState.NOT_CONNECTED;
    }

    public boolean isConnected() {
        return getConnectionState() == ConnectionState.CONNECTED;
    }

    /**
     * Keeps the config, tag and callback of this attempt. Subclasses open the channel and report
     * through the callback.
     */
    public void connect(SyncChannelConfig channelConfig, String tag, boolean communicationExpected,
                        IChannelProvider.IChannelStatusCallback statusCallback) {
        // communicationExpected is only logged, not stored.
        Logger.d(TAG, String.format("[%s] connect tag=%s communicationExpected=%b",
                getClass().getSimpleName(), tag, communicationExpected));
        // Nothing is opened or cleared here, so a session id, track states and lastUpdate from an
        // earlier session stay until reset is called.
        this.config = channelConfig;
        this.tag = tag;
        this.statusCallback = statusCallback;
    }

    public void disconnect() {
        // Only logs; connectionState keeps its value.
        Logger.d(TAG, String.format("[%s] disconnect", getClass().getSimpleName()));
    }

    public void disconnect(String reason) {
        Logger.d(TAG, String.format("[%s] disconnect, reason = %s", getClass().getSimpleName(), reason));
        // Goes through the no-argument form, so a subclass that overrides only that one still runs
        // its teardown for both.
        disconnect();
    }

    /**
     * Logs the new state; callers report it through the status callback themselves.
     */
    protected void notifyConnectionStateChanged() {
        Logger.d(TAG, String.format("[%s] connection state is now %s", getClass().getSimpleName(), getConnectionState()));
    }

    /**
     * Clears the session, the track states and the last-receive time.
     */
    public void reset() {
        sessionId = null;
        // Zero is the value getInactivityDuration treats as nothing received, so it reports 0
        // until the next setLastUpdate.
        lastUpdate = 0;
        for (int i = 0; i < trackStatus.length; i++) {
            trackStatus[i] = null;
        }
    }

    public void send(SyncMessage msg, ICommandCallback callback) {
        // The callback is not called here; an override that sends has to complete it.
        Logger.v(TAG, String.format("[%s] send %s", getClass().getSimpleName(), msg));
    }

    public void sendEvent(String eventName, JSONObject eventData) {
        Logger.v(TAG, String.format("[%s] sendEvent %s", getClass().getSimpleName(), eventName));
    }

    public void sendExit(String param) {
        Logger.v(TAG, String.format("[%s] sendExit %s", getClass().getSimpleName(), param));
    }

    public void sendHello(String clientInfo) {
        Logger.v(TAG, String.format("[%s] sendHello %s", getClass().getSimpleName(), clientInfo));
    }

    public void sendPlay(VideoInfo videoInfo) {
        Logger.v(TAG, String.format("[%s] sendPlay %s", getClass().getSimpleName(), videoInfo));
    }

    public void sendPause(VideoInfo videoInfo) {
        Logger.v(TAG, String.format("[%s] sendPause %s", getClass().getSimpleName(), videoInfo));
    }

    public void sendSeek(VideoInfo videoInfo, long timeMillis) {
        Logger.v(TAG, String.format("[%s] sendSeek %s to %d", getClass().getSimpleName(), videoInfo, timeMillis));
    }

    public void sendStop(VideoInfo videoInfo, String param) {
        Logger.v(TAG, String.format("[%s] sendStop %s (%s)", getClass().getSimpleName(), videoInfo, param));
    }

    public void sendStartVideo(VideoInfo videoInfo, long timeMillis) {
        Logger.v(TAG, String.format("[%s] sendStartVideo %s at %d", getClass().getSimpleName(), videoInfo, timeMillis));
    }

    public void sendActiveVideoTracks(VideoInfo videoInfo, List<VideoTrackInfo> videoTracks, int trackType) {
        Logger.v(TAG, String.format("[%s] sendActiveVideoTracks type=%d", getClass().getSimpleName(), trackType));
    }

    /**
     * Same as sendActiveVideoTracks; kept for the controllers that set tracks on their channel.
     */
    public void setTracks(VideoInfo videoInfo, List<VideoTrackInfo> tracks, int trackType) {
        // Forwards unchanged, so overriding sendActiveVideoTracks covers both entry points.
        sendActiveVideoTracks(videoInfo, tracks, trackType);
    }

    public void launchApplet(String applet) {
        Logger.v(TAG, String.format("[%s] launchApplet %s", getClass().getSimpleName(), applet));
    }

    public boolean isPlaying() {
        // False at this level; a subclass that tracks playback overrides it.
        return false;
    }

    /**
     * The last status received for a track type, or null when none was received.
     */
    public VideoTrackStatus getTrackStatus(int trackType) {
        // Example: trackType 8 or -1 returns null, the same as a valid type whose status was never
        // set.
        if (trackType < 0 || trackType >= trackStatus.length) {
            return null;
        }
        return trackStatus[trackType];
    }

    protected void setTrackStatus(int trackType, VideoTrackStatus status) {
        // Out-of-range types are dropped with no log and no exception.
        if (trackType >= 0 && trackType < trackStatus.length) {
            trackStatus[trackType] = status;
        }
    }

    /**
     * Hands the message to the receivers registered on this channel.
     */
    @Override
    public void onReceive(SyncMessage msg) {
        // The message is passed on as is; lastUpdate is not touched here, only by setLastUpdate
        // and reset.
        emit(msg);
    }

    // Session events relayed by the controller

    public void onConnected(VideoInfo videoInfo) {
        Logger.d(TAG, String.format("[%s] session connected for %s", getClass().getSimpleName(), videoInfo));
    }

    public void onDisconnected(VideoInfo videoInfo) {
        Logger.d(TAG, String.format("[%s] session disconnected for %s", getClass().getSimpleName(), videoInfo));
    }

    public void onStopped(VideoInfo videoInfo) {
        Logger.d(TAG, String.format("[%s] session stopped for %s", getClass().getSimpleName(), videoInfo));
    }

    public void onError(VideoInfo videoInfo, String errorReason) {
        Logger.e(TAG, String.format("[%s] session error for %s: %s", getClass().getSimpleName(), videoInfo, errorReason));
    }

    public void onPositionChanged(VideoInfo videoInfo, long positionMillis) {
        // A position change goes to the screen as a seek to that position, through the overridable
        // sendSeek.
        sendSeek(videoInfo, positionMillis);
    }

    /**
     * Forgets the session registered under this id; other ids are left alone.
     */
    public void unregister(String id) {
        // Testing id first means a null id never matches, even when sessionId is also null.
        if (id != null && id.equals(sessionId)) {
            sessionId = null;
        }
    }

    public void setLastUpdate(Date lastUpdate) {
        // A null date counts as no update, so getInactivityDuration then returns 0.
        this.lastUpdate = lastUpdate == null ? 0 : lastUpdate.getTime();
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Milliseconds since the last received message, 0 when none was received yet.
     */
    public long getInactivityDuration() {
        long last = getLastUpdate();
        // Example: a last update at 10,000 ms with the clock at 12,500 ms gives 2,500; a stored 0
        // gives 0 rather than the whole epoch time.
        return last == 0 ? 0 : System.currentTimeMillis() - last;
    }

    public IChannelProvider.IChannelStatusCallback getStatusCallback() {
        return statusCallback;
    }

    public SyncChannelConfig getConfig() {
        return config;
    }

    /**
     * The channel id of the config this channel was connected with, or null before a connect.
     */
    public String getChannelId() {
        SyncChannelConfig channelConfig = getConfig();
        return channelConfig != null ? channelConfig.getChannelId() : null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
