/*
 * Builds the Cast load request for a video and reads the receiver's status back. Outbound, the URL
 * comes from the stream info when it has one and the content type comes from its screen protocol.
 * Inbound, the player state and idle reason become fixed status strings, and the "guid" key
 * written on the way out is read back, so a status can be tied to the video it was loaded for.
 */
package tv.belsario.repackaged;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Converts between the SDK's video objects and Google Cast media objects: a VideoInfo becomes the
 * MediaInfo loaded on the receiver (the GUID travels in its custom data), and the receiver's
 * MediaStatus comes back as a VideoStatusMessage for the sync layer.
 */
public final class MediaInfoFactory {

    private static final String TAG = "MediaInfoFactory";

    /**
     * Written by toMediaInfo and read by toVideoStatusMessage, so the two methods must change
     * together.
     */
    private static final String KEY_GUID = "guid";

    private MediaInfoFactory() {
    }

    public static MediaInfo toMediaInfo(VideoInfo videoInfo) {
        VideoStreamInfo streamInfo = videoInfo.getStreamInfo();
        // The stream info's URL wins; videoInfo.getUrl is used when there is no stream info or the
        // stream info has no URL.
        String url = streamInfo != null && streamInfo.getVideoURL() != null ? streamInfo.getVideoURL() : videoInfo.getUrl();

        // Always tagged as a movie; a null title, subtitle or image URL is left out rather than
        // stored.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if (videoInfo.getTitle() != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, videoInfo.getTitle());
        }
        if (videoInfo.getSubtitle() != null) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, videoInfo.getSubtitle());
        }
        if (videoInfo.getImageUrl() != null) {
            metadata.addImage(new WebImage(Uri.parse(videoInfo.getImageUrl())));
        }

        JSONObject customData = new JSONObject();
        try {
            // JSONObject.put removes the key when given null, so a null GUID leaves it out, and
            // toVideoStatusMessage later reads null.
            customData.put(KEY_GUID, videoInfo.getGuid());
        } catch (JSONException e) {
            // The failure is only logged; the media is still built, without the GUID.
            Logger.e(TAG, "Could not put the GUID in the custom data: " + e.getMessage());
        }

        return new MediaInfo.Builder(url)
                .setContentType(contentType(streamInfo))
                .setStreamType(videoInfo.isLive() ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setCustomData(customData)
                .build();
    }

    private static String contentType(VideoStreamInfo streamInfo) {
        // Having no stream info counts as UNKNOWN, which falls through to the video/mp4 default.
        VideoStreamInfo.ScreenProtocol protocol = streamInfo != null ? streamInfo.getScreenProtocol() : VideoStreamInfo.ScreenProtocol.UNKNOWN;
        switch (protocol) {
            case HLS:
                return "application/x-mpegurl";
            case DASH:
                return "application/dash+xml";
            case SMOOTH_STREAMING:
                return "application/vnd.ms-sstr+xml";
            default:
                // Any protocol not listed above, including UNKNOWN, is sent as MP4.
                return "video/mp4";
        }
    }

    /**
     * Null when there is no status to convert.
     */
    public static VideoStatusMessage toVideoStatusMessage(MediaStatus status) {
        if (status == null) {
            return null;
        }
        VideoStatusMessage message = new VideoStatusMessage();
        message.setVideoStatus(videoStatus(status));
        // Cast reports the position in milliseconds, and it is copied as is, with no conversion.
        message.setVideoPosition(status.getStreamPosition());

        MediaInfo mediaInfo = status.getMediaInfo();
        // Without media info, the message's duration, live flag and GUID stay unset.
        if (mediaInfo != null) {
            message.setVideoDuration(mediaInfo.getStreamDuration());
            message.setIsLive(mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE);
            JSONObject customData = mediaInfo.getCustomData();
            if (customData != null) {
                // With a null fallback, a load whose custom data has no "guid" key gives a null
                // GUID.
                message.setGUID(customData.optString(KEY_GUID, null));
            }
        }
        return message;
    }

    private static String videoStatus(MediaStatus status) {
        switch (status.getPlayerState()) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                return "PLAYING";
            case MediaStatus.PLAYER_STATE_PAUSED:
                return "PAUSED_BY_USER";
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return "BUFFERING";
            case MediaStatus.PLAYER_STATE_LOADING:
                return "LOADING";
            case MediaStatus.PLAYER_STATE_IDLE:
                // An idle player is split by reason; e.g. IDLE_REASON_FINISHED gives FINISHED,
                // canceled and interrupted both give INTERRUPTED, and any other reason gives
                // UNKNOWN.
                switch (status.getIdleReason()) {
                    case MediaStatus.IDLE_REASON_FINISHED:
                        return "FINISHED";
                    case MediaStatus.IDLE_REASON_ERROR:
                        return "FAILED";
                    case MediaStatus.IDLE_REASON_CANCELED:
                    case MediaStatus.IDLE_REASON_INTERRUPTED:
                        return "INTERRUPTED";
                    default:
                        return "UNKNOWN";
                }
            default:
                // Any player state not listed above reports UNKNOWN.
                return "UNKNOWN";
        }
    }
}
