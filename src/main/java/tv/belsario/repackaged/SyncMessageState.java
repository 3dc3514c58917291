/*
 * Keeps a snapshot of the remote player's state, built from incoming sync messages. Each hello or
 * video status message wipes the snapshot with reset and rebuilds it from that message alone, so
 * no field carries over between such messages. A hello fills in video details only when it reports
 * a video in progress, while a video status message also fills in ad details. Other message types
 * are only logged. All fields are public.
 */
package tv.belsario.repackaged;

import java.util.Arrays;

import tv.belsario.api.session.VideoTrackStatus;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.ISyncAdStatus;
import tv.belsario.sync.message.ISyncVideoHello;
import tv.belsario.sync.message.ISyncVideoInfo;
import tv.belsario.sync.message.ISyncVideoStatus;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class SyncMessageState implements SyncMessageEmitter.SyncMessageReceiver {
    private static final String TAG = "SyncMessageState";

    /**
     * Set by any received message, including unhandled ones. Only init clears it; reset leaves it
     * as it is.
     */
    public boolean hasReceived;

    public String senderType;
    public String senderId;

    public boolean videoInProgress;

    public boolean isLive;
    public boolean isDvrSupported;

    public String guid;
    public String title;
    public String imageUrl;
    public String description;
    public String videoId;
    public String videoStatus;
    public long duration;
    public long position;
    public long volumeLevel;
    public VideoTrackStatus captionTracks;
    public VideoTrackStatus audioTracks;

    public boolean mayPlayPause;
    public boolean maySeekForward;
    public boolean maySeekBackward;
    public boolean mayShowCaptions;
    public boolean mayAdjustVolume;

    public boolean hasAd;
    public String adId;
    public String adStatus;
    public long adDuration;
    public long adPosition;
    public long adQuartile;


    public SyncMessageState() {
        init();
    }

    private void setVideoStatus(String status) {
        if (videoStatus == status) {
            return;
        }
        if (status.toString().equals(videoStatus.toString())) {
            return;
        }
        videoStatus = status;
    }

    private void updateAdStatus(ISyncAdStatus message) {
        hasAd = message.hasAd();
        // Without an ad, the fields fall back to the same values reset uses: "?" for the id,
        // UNKNOWN for the status, and -1 for the times.
        if (hasAd) {
            adId = message.getAdID();
            adStatus = message.getAdStatus();
            adDuration = message.getAdDuration();
            adPosition = message.getAdPosition();
            adQuartile = message.getAdQuartile();
        } else {
            adId = "?";
            adStatus = "UNKNOWN";
            adDuration = -1;
            adPosition = -1;
            adQuartile = -1;
        }
    }

    private void updateFromHello(ISyncVideoHello message) {
        senderType = message.getSenderType();
        senderId = message.getSenderID();

        videoInProgress = message.isVideoInProgress();
    }

    private void updateVideoInfo(ISyncVideoInfo message) {
        title = message.getTitle();
        imageUrl = message.getImageURL();
        description = message.getVideoDescription();
        isDvrSupported = message.isDVRSupported();
    }


    private void updateVideoStatus(ISyncVideoStatus message) {
        String video_status = message.getVideoStatus();
        // Any status outside these four terminal values, including null, counts as in progress.
        videoInProgress = !Arrays.asList("FAILED", "INTERRUPTED", "STOPPED_ON_DISCONNECT", "FINISHED").contains(video_status);

        guid = message.getGUID();
        videoStatus = message.getVideoStatus();

        // A negative duration becomes 0, and position is clamped into 0..duration. Example: with
        // duration 100, position 130 gives 100 and position -5 gives 0.
        duration = message.getVideoDuration() < 0 ? 0 : message.getVideoDuration();
        position = message.getVideoPosition() < 0 ? 0 : (
                message.getVideoPosition() > duration ? duration : message.getVideoPosition()
        );

        // Volume is clamped into 0..100, so 120 becomes 100 and -3 becomes 0.
        volumeLevel = message.getVolumeLevel() < 0 ? 0 : (message.getVolumeLevel() > 100 ? 100 : message.getVolumeLevel());

        captionTracks = TextTrackStatusHelper.toVideoTrackStatus(message.getClosedCaptions());
        audioTracks = SyncAudioTrackStatusHelper.toVideoTrackStatus(message.getAudioTracks());

        mayPlayPause = message.mayPlayPause();
        maySeekForward = message.maySeekForward();
        maySeekBackward = message.maySeekBackward();
        mayShowCaptions = message.mayShowCaptions();
        mayAdjustVolume = message.mayAdjustVolume();
    }

    private void updateLiveFlag(ISyncVideoInfo message) { isLive = message.isLive(); }

    public void init() {
        hasReceived = false;
        reset();
    }

    /**
     * Returns every player-derived field to its starting value: null strings, UNKNOWN statuses, -1
     * for times and ad quartile, 0 volume, false permissions and fresh empty track statuses.
     */
    public void reset() {
        senderType = null;
        senderId = null;
        videoInProgress = false;
        isLive = false;
        isDvrSupported = false;
        guid = null;
        imageUrl = null;
        title = null;
        description = null;
        videoId = null;
        videoStatus = "UNKNOWN";
        duration = -1;
        position = -1;
        volumeLevel = 0L;
        captionTracks = new VideoTrackStatus();
        audioTracks = new VideoTrackStatus();

        mayPlayPause = false;
        maySeekForward = false;
        maySeekBackward = false;
        mayShowCaptions = false;
        mayAdjustVolume = false;

        hasAd = false;
        adId = "?";
        adStatus = "UNKNOWN";
        adDuration = -1;
        adPosition = -1;
        adQuartile = -1;
    }

    @Override
    public void onReceive(final SyncMessage syncMessage) {
        hasReceived = true;

        if (syncMessage instanceof HelloMessage) {
            // A hello sets videoInProgress from its own flag. Only when that flag is true are the
            // live flag, info and status read, and updateVideoStatus then recomputes
            // videoInProgress from the status string.
            reset();
            updateFromHello((HelloMessage) syncMessage);

            if (videoInProgress) {
                updateLiveFlag((HelloMessage) syncMessage);
                updateVideoInfo((HelloMessage) syncMessage);
                updateVideoStatus((HelloMessage) syncMessage);
            }
        } else if (syncMessage instanceof VideoStatusMessage) {
            // A status message replaces all earlier state, so sender type and id from an earlier
            // hello become null and stay null.
            reset();
            updateLiveFlag((VideoStatusMessage)syncMessage);
            updateVideoInfo((VideoStatusMessage) syncMessage);
            updateVideoStatus((VideoStatusMessage) syncMessage);
            updateAdStatus((VideoStatusMessage) syncMessage);
        } else {
            Logger.w(TAG, "Unhandled sync message: " + syncMessage.toString());
        }

        // Every message, handled or not, logs the snapshot at verbose level.
        Logger.v(TAG, toString());
    }

    @Override
    public String toString() {
        // Only the in-progress flag and the two track statuses are printed; all other fields are
        // left out.
        StringBuilder sb = new StringBuilder();

        sb.append("\n===========================\n");
        sb.append("Sync Player State\n----------------------------\n");

        sb.append(String.format("VIP : %s\n", videoInProgress));
        sb.append(String.format("captions track status : %s\n", captionTracks));
        sb.append(String.format("audio track status : %s\n", audioTracks));

        sb.append("\n===========================\n");

        return sb.toString();
    }
}
