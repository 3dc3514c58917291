/*
 * Adapts the sync channel to a Google Cast receiver. Outgoing play, pause, seek, stop, load and
 * track commands first run the SyncChannel base behaviour and then go to the remote player through
 * GoogleCastFacade. Incoming media status updates become VideoStatusMessages and are fed back
 * through onReceive. No server handshake takes place: connect registers this object as a status
 * listener, marks the channel connected at once and injects a synthetic hello. lastUpdate is
 * cleared on registration and set to the current time on every received message.
 */
package tv.belsario.repackaged;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class GoogleCastClient extends SyncChannel implements RemoteMediaPlayer.OnStatusUpdatedListener {

    private final static String TAG = "GCDefaultClient";


    @Override
    public void disconnect() {
        // Unregisters from the facade after the base disconnect, so no further status updates
        // reach onStatusUpdated, and then calls reset.
        super.disconnect();

        GoogleCastFacade.getInstance().unRegisterRemoteMediaPlayerStatusListener(this);
        reset();
    }

    @Override
    public void setSessionId(String sessionId) {
        super.setSessionId(sessionId);
    }

    @Override
    public void connect(SyncChannelConfig syncChannelConfig, String sessionId, boolean fromLaunchLink, IChannelProvider.IChannelStatusCallback statusCallback) {
        Logger.v(TAG, "In connectToChannel for GCSyncClient");
        super.connect(syncChannelConfig, sessionId, fromLaunchLink, statusCallback);
        // Registration must come before completeConnection. It stores statusCallback, which
        // completeConnection notifies, and it attaches the listener that receives the reply to
        // requestStatus.
        registerStatusListener(syncChannelConfig, sessionId, fromLaunchLink, statusCallback);
        completeConnection(syncChannelConfig, sessionId, fromLaunchLink, statusCallback);
    }

    @Override
    public void sendPause(VideoInfo videoInfo) {
        super.sendPause(videoInfo);

        Logger.v(TAG,
            String.format("Sent pause message"));
        GoogleCastFacade.getInstance().pause();
    }

    @Override
    public void sendSeek(VideoInfo videoInfo, long position) {
        super.sendSeek(videoInfo, position);

        Logger.v(TAG,
            String.format("Sent seek message: position = " + position));
        // position goes to the facade unchanged; no unit conversion happens here.
        GoogleCastFacade.getInstance().seek(position);
    }

    @Override
    public void sendStop(VideoInfo videoInfo, String stopMessage) {
        super.sendStop(videoInfo, stopMessage);

        Logger.v(TAG,
                String.format("Sent stop message"));
        GoogleCastFacade.getInstance().stop();
    }

    @Override
    public void sendActiveVideoTracks(VideoInfo videoInfo, List<VideoTrackInfo> videoTrackInfoList, int trackType) {

        // A null list sends nothing. An empty list still goes through addActiveTrack and may send
        // only the other type's current track.
        if (videoTrackInfoList == null) {
            Logger.w(TAG, "Warning: Trying to set active tracks with null list!");
            return;
        }
        // send audio track id + text (captions) track id together in each message

        long[] activeTrackIds = new long[videoTrackInfoList.size()];
        for (int i = 0; i < videoTrackInfoList.size() ; i++) {
            activeTrackIds[i] = videoTrackInfoList.get(i).getId();
        }
        // Adds the current track of the other type. For example, ids [3] sent as type 2, with
        // current type-1 track 7, become [3, 7].
        activeTrackIds = addActiveTrack(activeTrackIds, trackType);

        Logger.v(TAG,
            String.format("Send active tracks: %s", Arrays.toString(activeTrackIds)));
        GoogleCastFacade.getInstance().setActiveTracks(activeTrackIds);
    }

    private long[] addActiveTrack(long[] activeTracksLs, int addedTrackType) {
        VideoTrackStatus status = null;
        // Only types 1 and 2 are paired with each other; any other type returns the ids unchanged.
        if (addedTrackType == 2) {
            status = getTrackStatus(1);
        } else if (addedTrackType == 1) {
            status = getTrackStatus(2);
        } else {
            return activeTracksLs;
        }

        VideoTrackInfo trackInfo = status.getCurrentTrack();
        // The array stays as it is when there is no current track, its id is 0 or below, or the id
        // is already in the array. Otherwise the array is copied one element longer with the id at
        // the end.
        if (trackInfo != null) {
            long trackId = trackInfo.getId();
            if (trackId <= 0){
                return activeTracksLs;
            }
            for (long activeTrackId : activeTracksLs) {
                if (activeTrackId == trackId) {
                    return activeTracksLs;
                }
            }
            activeTracksLs = Arrays.copyOf(activeTracksLs, activeTracksLs.length + 1);
            activeTracksLs[activeTracksLs.length - 1] = trackId;
        }
        return activeTracksLs;
    }

    // Message Handling

    @Override
    public void sendHello(String senderId) {
        // A hello sent on this channel goes nowhere; only a warning is logged.
        Logger.w(TAG, "Hello NOT implemented!");
    }


    @Override
    public boolean isPlaying() {
        return GoogleCastFacade.getInstance().isVideoPlaying();
    }

    protected void completeConnection(SyncChannelConfig syncChannelConfig, String msSessionId, boolean fromLaunchLink, IChannelProvider.IChannelStatusCallback statusCallback) {

        // complete connection to the server immediately
        connectionState = ConnectionState.CONNECTED;

        if (this.statusCallback != null) {
            this.statusCallback.onConnectionSuccess();
        }

        // synthesize a "hello" message
        HelloMessage message = new HelloMessage();
        // The header marks the message as self-generated. Routing it through onReceive also stamps
        // lastUpdate.
        message.getHeader().ss = "FAKE";
        message.getHeader().senderID = "SELF";
        this.onReceive(message);

        // Asks the receiver for its current status; the answer arrives through onStatusUpdated.
        GoogleCastFacade.getInstance().requestStatus();
    }

    @Override
    public void sendPlay(final VideoInfo videoInfo) {
        super.sendPlay(videoInfo);

        Logger.v(TAG, String.format("Sent play message"));
        GoogleCastFacade.getInstance().play();
    }


    @Override
    public void sendStartVideo(final VideoInfo videoInfo, long elapsedTime) {
        super.sendStartVideo(videoInfo, elapsedTime);

        Logger.v(TAG,
            String.format("Sent START_VIDEO message"));
        MediaInfo mediaInfo = MediaInfoFactory.toMediaInfo(videoInfo);
        // elapsedTime is handed to load as the starting position of the converted media.
        GoogleCastFacade.getInstance().load(mediaInfo, elapsedTime);
    }

    @Override
    public void launchApplet(String appletURL) {
        super.launchApplet(appletURL);

        Logger.w(TAG, "Launch Applet NOT implemented!");
    }


    protected void registerStatusListener(SyncChannelConfig syncChannelConfig, String msSessionId, boolean fromLaunchLink, IChannelProvider.IChannelStatusCallback statusCallback) {
        this.statusCallback = statusCallback;

        GoogleCastFacade.getInstance().registerRemoteMediaPlayerStatusListener(this);

        // Clears any timestamp left from an earlier connection until the first message arrives.
        setLastUpdate(null);
    }

    @Override
    public void onReceive(SyncMessage message) {
        super.onReceive(message);

        // after EVERY message, update the last received time
        setLastUpdate(new Date());
    }

    // RemoteMediaPlayer Status listener

    @Override
    public void onStatusUpdated() {
        MediaStatus status = GoogleCastFacade.getInstance().getMediaStatus();
        Logger.v(TAG, String.format(Locale.US, "Got media status = %s", status));
        // Publish the status on the sync channel
        VideoStatusMessage message = MediaInfoFactory.toVideoStatusMessage(status);
        // A status that MediaInfoFactory turns into null is dropped instead of published.
        if (message != null) {
            onReceive(message);
        }
    }

    @Override
    public BaseChannel getChannel() {
        // No BaseChannel backs this client, so callers get null.
        return null;
    }
}
