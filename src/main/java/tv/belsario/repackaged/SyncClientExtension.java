/*
 * Decorates a SyncChannel: each overridden channel call goes to the wrapped delegate, and
 * subclasses can veto selected ones by overriding hook methods. Outgoing play, start and stop go
 * through shouldSetVideo, seek and pause through shouldRemoveVideo, and incoming messages through
 * shouldReceive. Extensions can wrap other extensions, and getRoot and logChain walk the delegate
 * links down to the first channel that is not one. Every hook returns true here, so nothing is
 * filtered until a subclass overrides one.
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
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Filters based on default rules, but can be overridden
 */
public class SyncClientExtension extends SyncChannel {

    /**
     * Public and mutable; getRoot and logChain follow it recursively, so a chain that loops back
     * on itself would recurse without end.
     */
    public SyncChannel delegate;

    public SyncClientExtension(SyncChannel delegate) {
        this.delegate = delegate;
        // Registering on the delegate is what routes its incoming messages into onReceive below.
        delegate.addReceiver(this);
        // Called from this constructor, so a subclass override runs before the subclass's own
        // field initialisers, which Java applies only after this constructor returns.
        setup();
    }

    protected void setup() {
    }

    @Override
    public VideoTrackStatus getTrackStatus(int trackType) {
        return delegate.getTrackStatus(trackType);
    }

    @Override
    public void reset() {
        delegate.reset();
    }

    /**
     * Accepts everything by default; a subclass returns false to keep a message from reaching this
     * channel's base handling.
     */
    protected boolean shouldReceive(SyncMessage syncMessage) {
        return true;
    }

    @Override
    public SyncChannel.ConnectionState getConnectionState() {
        return delegate.getConnectionState();
    }

    @Override
    public void setChannelName(String channelName) {
        delegate.setChannelName(channelName);
    }

    @Override
    public void setSessionId(String sessionId) {
        delegate.setSessionId(sessionId);
    }

    @Override
    public void sendEvent(String event, JSONObject playState) {
        delegate.sendEvent(event, playState);
    }

    @Override
    public void setLastUpdate(Date lastUpdate) {
        delegate.setLastUpdate(lastUpdate);
    }

    @Override
    public BaseChannel getChannel() {
        return delegate.getChannel();
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String selfDeviceId, boolean secure, IChannelProvider.IChannelStatusCallback statusCallback) {
        delegate.connect(channelConfig, selfDeviceId, secure, statusCallback);
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public void sendHello(String clientInfo) {
        delegate.sendHello(clientInfo);
    }

    /**
     * Each overload matches the send it guards: (video, startTime) for sendStartVideo, (video,
     * tvSessionId) for sendStop, and (video) for sendPlay.
     */
    protected boolean shouldSetVideo(VideoInfo videoInfo, long startTime) {
        return true;
    }

    protected boolean shouldSetVideo(VideoInfo videoInfo, String tvSessionId) {
        return true;
    }

    /**
     * Only the play, start, stop, seek and pause calls are filtered. Every other method is forwarded to
     * the delegate unconditionally.
     */
    @Override
    public void sendPlay(VideoInfo videoInfo) {
        // A false hook result drops the send silently, with no callback or log.
        if (shouldSetVideo(videoInfo)) {
            delegate.sendPlay(videoInfo);
        }
    }

    protected boolean shouldSetVideo(VideoInfo videoInfo) {
        return true;
    }

    @Override
    public void sendStartVideo(VideoInfo videoInfo, long startTime) {
        if (shouldSetVideo(videoInfo, startTime)) {
            delegate.sendStartVideo(videoInfo, startTime);
        }
    }

    @Override
    public void sendStop(VideoInfo videoInfo, String tvSessionId) {
        if (shouldSetVideo(videoInfo, tvSessionId)) {
            delegate.sendStop(videoInfo, tvSessionId);
        }
    }

    @Override
    public void setTracks(VideoInfo videoInfo, List<VideoTrackInfo> trackInfoList, int selectedTrackIndex) {
        delegate.setTracks(videoInfo, trackInfoList, selectedTrackIndex);
    }

    @Override
    public void send(SyncMessage syncMessage, ICommandCallback callback) {
        delegate.send(syncMessage, callback);
    }

    @Override
    public IChannelProvider.IChannelStatusCallback getStatusCallback() {
        return delegate.getStatusCallback();
    }

    @Override
    public void setDeviceId(String deviceId) {
        delegate.setDeviceId(deviceId);
    }

    /**
     * Guards sendSeek; the single-argument overload below guards sendPause.
     */
    protected boolean shouldRemoveVideo(VideoInfo videoInfo, long startTime) {
        return true;
    }

    @Override
    public void sendSeek(VideoInfo videoInfo, long startTime) {
        if (shouldRemoveVideo(videoInfo, startTime)) {
            delegate.sendSeek(videoInfo, startTime);
        }
    }

    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    /**
     * Incoming messages are filtered here, on the way up. Outgoing calls are filtered in the
     * play, start, stop, seek and pause overrides.
     */
    @Override
    public void onReceive(SyncMessage syncMessage) {
        if (shouldReceive(syncMessage)) {
            // Accepted messages go to the SyncChannel base handling of this extension, not back to
            // the delegate.
            super.onReceive(syncMessage);
        }
    }

    @Override
    public SyncChannelConfig getConfig() {
        return delegate.getConfig();
    }

    @Override
    public String getSessionId() {
        return delegate.getSessionId();
    }

    @Override
    public long getLastUpdate() {
        return delegate.getLastUpdate();
    }

    protected boolean shouldRemoveVideo(VideoInfo videoInfo) {
        return true;
    }

    @Override
    public void sendPause(VideoInfo videoInfo) {
        if (shouldRemoveVideo(videoInfo)) {
            delegate.sendPause(videoInfo);
        }
    }

    @Override
    public String getDeviceId() {
        return delegate.getDeviceId();
    }

    public SyncChannel getRoot() {
        // Example: A wrapping B wrapping base channel C gives C for A.getRoot(), reached through
        // B.getRoot().
        if (delegate instanceof SyncClientExtension) {
            return ((SyncClientExtension)delegate).getRoot();
        }
        return delegate;
    }

    public void logChain() {
        // Logs outermost first; for A over B over C that is Extension lines for A and B, then one
        // Base line for C.
        Logger.v("BaseSyncClient", String.format("[Sync Extension] %s", getClass().getSimpleName()));
        if (delegate instanceof SyncClientExtension) {
            ((SyncClientExtension)delegate).logChain();
        } else {
            Logger.v("BaseSyncClient", String.format("[Sync Base] %s", delegate.getClass().getSimpleName()));
        }
    }
}
