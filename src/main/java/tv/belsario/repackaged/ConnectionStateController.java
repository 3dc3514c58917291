/*
 * Sync channel extension that keeps a SyncMessageState receiver fed with incoming messages and
 * reports connection success only once a message has been received. Success can come from either
 * of two paths. The wrapped connect callback reports it if a message has already arrived;
 * otherwise onReceive reports it on the first message, once a status callback is set. connect,
 * disconnect and sendStartVideo reset the receiver and the connectionNotified flag, and playback
 * and track queries are answered from the receiver.
 */
package tv.belsario.repackaged;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;

/**
 * SyncClientExtension that tracks state from messages received over the
 * sync channel and reports the connection once a message has been received
 */

public class ConnectionStateController extends SyncClientExtension {

    /**
     * Stops onReceive from reporting success more than once between resets.
     */
    private boolean connectionNotified;

    private SyncMessageState receiver;

    /*************************************************
     * Constructor
     *************************************************/

    public ConnectionStateController(SyncChannel channel) {
        super(channel);
    }

    @Override
    protected void setup() {
        // The receiver must exist before isPlaying, getTrackStatus, connect or disconnect run,
        // because they use it without a null check.
        this.receiver = new SyncMessageState();
        connectionNotified = false;
        addReceiver(receiver);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        super.onReceive(syncMessage);

        // Reports through the status callback on the first message after a reset. If no callback
        // is set yet, the check repeats on later messages until one is.
        if (!connectionNotified && receiver.hasReceived && getStatusCallback() != null) {

            getStatusCallback().onConnectionSuccess();
            connectionNotified = true;
        }
    }

    /**************************************************
     * Video player capability
     **************************************************/

    @Override
    public boolean isPlaying() {
        return receiver.videoInProgress;
    }

    @Override
    public VideoTrackStatus getTrackStatus(int type) {
        // Type 2 maps to the audio track status and type 1 to captions. Any other type gets a
        // fresh VideoTrackStatus rather than null.
        if (type == 2) {
            return getReceiver().audioTracks;
        }
        else if (type == 1) {
            return getReceiver().captionTracks;
        }
        else
            return new VideoTrackStatus();
    }

    /**************************************************
     * Player commands
     **************************************************/

    @Override
    public void connect(SyncChannelConfig channelConfig, String appName, boolean useCachedDeviceInfo, final IChannelProvider.IChannelStatusCallback callback) {

        // Clears earlier message state, so success waits for a message that arrives on this
        // connection.
        receiver.init();
        connectionNotified = false;
        // Try to connect
        delegate.connect(channelConfig, appName, useCachedDeviceInfo, new IChannelProvider.IChannelStatusCallback() {

            @Override
            public void onConnectionFailure(BelsarioError error) {
                callback.onConnectionFailure(error);
            }

            @Override
            public void onConnectionSuccess() {

                // If no message has arrived yet, success is left to onReceive to report on the
                // first message.
                if (receiver.hasReceived) {
                    callback.onConnectionSuccess();
                    connectionNotified = true;
                }
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                callback.onDisconnection(error);
            }

        });
    }

    @Override
    public void disconnect() {
        super.disconnect();
        receiver.init();
        connectionNotified = false;
    }

    @Override
    public void sendStartVideo(VideoInfo videoInfo, long positionMs) {
        super.sendStartVideo(videoInfo, positionMs);
        // Reset the receiver state
        receiver.init();

        connectionNotified = false;
    }

    public SyncMessageState getReceiver() {
        return receiver;
    }

}
