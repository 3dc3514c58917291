/*
 * Converts Sync messages from the screen into VideoStatus values for the session API. parse
 * chooses its branch by message class. toPlayerState maps the screen's status text to player-state
 * constants, and nonNull turns missing strings into empty ones. Callers pass in the last status so
 * that info-only messages can carry its playback values forward.
 */
package tv.belsario.api.session;

import java.util.ArrayList;

import tv.belsario.repackaged.SyncAudioTrackStatusHelper;
import tv.belsario.repackaged.TextTrackStatusHelper;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoInfoMessage;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Turns the screen's Sync messages into the public VideoStatus. A status message gives a new
 * status from its own values; a video info message updates the video's details and keeps the
 * playback values of the previous status. Any other message gives null (no update).
 */
public final class VideoStatusParser {

    private VideoStatusParser() {}

    public static VideoStatus parse(SyncMessage message, VideoStatus previous) {
        if (message instanceof VideoStatusMessage) {
            VideoStatusMessage status = (VideoStatusMessage) message;
            // The track list order is fixed: the text-track entry comes first and the audio-track
            // entry second.
            ArrayList<VideoTrackStatus> tracks = new ArrayList<>();
            tracks.add(TextTrackStatusHelper.toVideoTrackStatus(status.getClosedCaptions()));
            tracks.add(SyncAudioTrackStatusHelper.toVideoTrackStatus(status.getAudioTracks()));
            // Every string goes through nonNull, and the four timing values are clamped with
            // Math.max(0, ...), so a reported position of -1 ends up as 0 while 0 and larger pass
            // through unchanged.
            return new VideoStatus(
                    nonNull(status.getGUID()),
                    nonNull(status.getTitle()),
                    nonNull(status.getSubTitle()),
                    nonNull(status.getImageURL()),
                    Math.max(0, status.getVideoPosition()),
                    Math.max(0, status.getVideoDuration()),
                    Math.max(0, status.getAdPosition()),
                    Math.max(0, status.getAdDuration()),
                    status.isLive(),
                    status.isDVRSupported(),
                    toPlayerState(status.getVideoStatus()),
                    status.hasAd(),
                    tracks);
        }
        if (message instanceof VideoInfoMessage) {
            VideoInfoMessage info = (VideoInfoMessage) message;
            // With no previous status, a default VideoStatus supplies the playback fields, so an
            // info message that arrives before any status message still yields a status.
            VideoStatus base = previous != null ? previous : new VideoStatus();
            // Only the identity strings and the live and DVR flags come from the info message;
            // position, durations, player state, ad flag and tracks are copied from base.
            return new VideoStatus(
                    nonNull(info.getGUID()),
                    nonNull(info.getTitle()),
                    nonNull(info.getSubTitle()),
                    nonNull(info.getImageURL()),
                    base.getStreamPosition(),
                    base.getStreamDuration(),
                    base.getAdPosition(),
                    base.getAdDuration(),
                    info.isLive(),
                    info.isDVRSupported(),
                    base.getPlayerState(),
                    base.isAdPlaying(),
                    base.getVideoTracksStatus());
        }
        return null;
    }

    /**
     * Maps the screen's status names to the player states.
     */
    static int toPlayerState(String videoStatus) {
        // The null check must come first because a switch on a null String throws
        // NullPointerException.
        if (videoStatus == null) {
            return VideoStatus.PLAYER_STATE_IDLE;
        }
        // Matching is exact and case-sensitive, so "PLAYING" gives PLAYING but "playing" falls to
        // default and gives IDLE. Both pause reasons map to PAUSED, and INTERRUPTED and STOPPED
        // both map to STOPPED.
        switch (videoStatus) {
            case "STARTED":
                return VideoStatus.PLAYER_STATE_STARTED;
            case "PLAYING":
                return VideoStatus.PLAYER_STATE_PLAYING;
            case "PAUSED_BY_USER":
            case "PAUSED_BY_AD":
                return VideoStatus.PLAYER_STATE_PAUSED;
            case "BUFFERING":
                return VideoStatus.PLAYER_STATE_BUFFERING;
            case "LOADING":
                return VideoStatus.PLAYER_STATE_LOADING;
            case "FAILED":
                return VideoStatus.PLAYER_STATE_ERROR;
            case "INTERRUPTED":
            case "STOPPED":
                return VideoStatus.PLAYER_STATE_STOPPED;
            case "STOPPED_ON_DISCONNECT":
                return VideoStatus.PLAYER_STATE_STOPPED_ON_DISCONNECT;
            case "FINISHED":
                return VideoStatus.PLAYER_STATE_ENDED;
            default:
                return VideoStatus.PLAYER_STATE_IDLE;
        }
    }

    /**
     * Applied to every string field, so a missing title, subtitle, GUID or image URL becomes an
     * empty string.
     */
    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}
