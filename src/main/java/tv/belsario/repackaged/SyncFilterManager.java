/*
 * Holds short-lived filters, one per video id, that decide whether incoming video status sync
 * messages are filtered out or edited. After enableFilter registers a filter, filterMessage checks
 * each VideoStatusMessage whose GUID matches. Stop, pause, play and seek filters return true for
 * certain statuses, while caption and audio filters edit the message in place and return false.
 * Filters expire after two or four seconds depending on type, are purged whenever a new one is
 * added, and can be removed with disableFilter or reset.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.sync.message.SyncAudioTrack;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.SyncTextTrack;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

public class SyncFilterManager {
    private static final String LOG_TAG = "SyncFilter";

    /**
     * Stop filters live for the long timeout, while seek, caption, play, pause and audio filters
     * live for the short one.
     */
    private static final long SHORT_FILTER_TIMEOUT_MS = 2 * 1000; // 2 sec
    private static final long LONG_FILTER_TIMEOUT_MS = 4 * 1000; // 4 sec

    /**
     * Half-width of the window around a seek target inside which reported positions pass: 30000 ms
     * either side.
     */
    private static final int SEEK_TOLERANCE_MS = 30000;

    /**
     * Keyed by video id, so at most one filter exists per video, and enabling another filter for
     * that video replaces it.
     */
    private Map<String, FilterEntry> filters;

    public enum FilterType {
        CC_OFF_FILTER,
        CC_ON_FILTER,
        AUDIO_TRACK_FILTER, // Never filters - only modifies the audio track
        NO_FILTER,
        SEEK_FILTER,
        STOP_FILTER,
        PAUSE_FILTER,
        PLAY_FILTER
    }

    public SyncFilterManager() {
        filters = new ConcurrentHashMap<>();
        reset();
    }

    static class FilterEntry {

        private VideoInfo videoInfo;
        private Date createdAt;
        private FilterType type;
        private long targetPosition;

        public FilterEntry() {
            createdAt = new Date();
        }

        public long getAgeMillis() {
            return (new Date().getTime() - createdAt.getTime());
        }

        /**
         * The comparison is strictly greater than the limit: a seek filter aged exactly 2000 ms is
         * still live, and at 2001 ms it expires. NO_FILTER and a null type fall through to false.
         */
        public boolean isExpired() {
            if (getAgeMillis() > LONG_FILTER_TIMEOUT_MS && type == FilterType.STOP_FILTER) {
                return true;
            } else if (getAgeMillis() > SHORT_FILTER_TIMEOUT_MS && type == FilterType.SEEK_FILTER) {
                return true;
            } else if (getAgeMillis() > SHORT_FILTER_TIMEOUT_MS && (type == FilterType.CC_ON_FILTER || type == FilterType.CC_OFF_FILTER)) {
                return true;
            } else if (getAgeMillis() > SHORT_FILTER_TIMEOUT_MS && (type == FilterType.PLAY_FILTER || type == FilterType.PAUSE_FILTER)) {
                return true;
            } else if (getAgeMillis() > SHORT_FILTER_TIMEOUT_MS && type == FilterType.AUDIO_TRACK_FILTER) {
                return true;
            }

            return false;
        }
    }

    /**
     * Runs on every enableFilter. Otherwise, expired entries leave only through filterMessage,
     * disableFilter or reset.
     */
    private void cleanExpiredFilters() {
        Iterator<Map.Entry<String, FilterEntry>> i = filters.entrySet().iterator();
        while (i.hasNext()) {
            if (i.next().getValue().isExpired()) {
                i.remove();
            }
        }

        Logger.v(LOG_TAG, "Clean filters");
        Logger.v(LOG_TAG, SyncFilterManager.this.toString());
    }

    /**
     * A null VideoInfo and an empty id both map to an empty result, so filters for them are never
     * stored or removed.
     */
    private String getVideoId(VideoInfo v) {
        return (v == null || TextUtils.isEmpty(v.d())) ? "" : v.d();
    }

    public void enableFilter(FilterType type, VideoInfo videoInfo) {
        enableFilter(type, videoInfo, 0);
    }

    /**
     * targetPosition matters only for SEEK_FILTER. The two-argument form passes 0, which turns off
     * the position check, so a seek filter made that way never filters a message.
     */
    public void enableFilter(FilterType type, VideoInfo videoInfo, long targetPosition) {
        //Clean filters map
        cleanExpiredFilters();

        // Add video video & filter
        FilterEntry filterEntry = new FilterEntry();
        filterEntry.videoInfo = videoInfo;
        filterEntry.type = type;
        filterEntry.createdAt = new Date();
        filterEntry.targetPosition = targetPosition;

        String videoId = getVideoId(videoInfo);
        // Without a video id the entry is not stored, so every stored entry has a non-null
        // videoInfo.
        if (!TextUtils.isEmpty(videoId)) {
            filters.put(videoId, filterEntry);
        }

        Logger.v(LOG_TAG, "Enable filter");
        Logger.v(LOG_TAG, SyncFilterManager.this.toString());
    }

    public void disableFilter(VideoInfo videoInfo) {
        String videoId = getVideoId(videoInfo);
        if (!TextUtils.isEmpty(videoId)) {
            filters.remove(videoId);
            Logger.v(LOG_TAG, String.format("Disable filters for %s", videoInfo));
        } else {
            Logger.w(LOG_TAG, String.format("Trying to disable filters for a null video"));
        }

        Logger.v(LOG_TAG, SyncFilterManager.this.toString());
    }

    /**
     * Returns true when the message is filtered. Edits made by the caption and audio filters
     * change the passed message itself and still return false.
     */
    public boolean filterMessage(SyncMessage message) {

        if (!(message instanceof VideoStatusMessage))
            return false;

        VideoStatusMessage videoStatusMessage = (VideoStatusMessage) message;

        FilterEntry filterEntry = null;
        String videoId = videoStatusMessage.getGUID();

        if (!TextUtils.isEmpty(videoId)) {
            filterEntry = filters.get(videoId);
        }

        if (filterEntry == null)
            return false;

        if (filterEntry.type != FilterType.NO_FILTER) {

            // The expired entry is removed from the map, yet the checks below still apply it to
            // this one message.
            if (filterEntry.isExpired()) {
                filters.remove(videoId);
            }

            // A stop filter filters every status message for the video, whatever its status.
            if (filterEntry.type == FilterType.STOP_FILTER) {
                Logger.w(LOG_TAG, "FILTERING for STOP!");
                Logger.w(LOG_TAG, String.format("Message = %s", message.toString()));
                Logger.w(LOG_TAG, SyncFilterManager.this.toString());
                return true;
            } else if (filterEntry.type == FilterType.PAUSE_FILTER && "PLAYING".equals(videoStatusMessage.getVideoStatus())) {
                Logger.w(LOG_TAG, "FILTERING for PAUSE!");
                Logger.w(LOG_TAG, String.format("Message = %s", message.toString()));
                Logger.w(LOG_TAG, SyncFilterManager.this.toString());
                return true;
            } else if (filterEntry.type == FilterType.PLAY_FILTER && "PAUSED_BY_USER".equals(videoStatusMessage.getVideoStatus())) {
                Logger.w(LOG_TAG, "FILTERING for PLAY!");
                Logger.w(LOG_TAG, String.format("Message = %s", message.toString()));
                Logger.w(LOG_TAG, SyncFilterManager.this.toString());
                return true;
            } else if (filterEntry.type == FilterType.SEEK_FILTER && (
                    "PLAYING".equals(videoStatusMessage.getVideoStatus()) ||
                            "BUFFERING".equals(videoStatusMessage.getVideoStatus()) ||
                            "LOADING".equals(videoStatusMessage.getVideoStatus()) ||
                            "PAUSED_BY_USER".equals(videoStatusMessage.getVideoStatus())) &&
                    (0 != filterEntry.targetPosition && ((filterEntry.targetPosition + SEEK_TOLERANCE_MS) < videoStatusMessage.getVideoPosition() || (filterEntry.targetPosition - SEEK_TOLERANCE_MS) > videoStatusMessage.getVideoPosition()))) {
                // Reached for PLAYING, BUFFERING, LOADING or PAUSED_BY_USER when the position lies
                // more than 30000 ms from a non-zero target. With target 60000, position 95000 is
                // filtered because it is above 90000, but 85000 and exactly 90000 are kept.
                Logger.w(LOG_TAG, "FILTERING for SEEK!");
                Logger.w(LOG_TAG, "Message = " + message.toString());
                Logger.w(LOG_TAG, SyncFilterManager.this.toString());
                return true;
            } else if (filterEntry.type == FilterType.CC_OFF_FILTER &&
                    videoStatusMessage.getClosedCaptions() != null && videoStatusMessage.getClosedCaptions().getCurrentTextTrack() != null) {
                // The caption-off filter clears the current text track when one is reported, so
                // the message shows captions off.
                videoStatusMessage.getClosedCaptions().setCurrentTextTrack(null);
                Logger.w(LOG_TAG, "MODIFYING for CC OFF!");
                Logger.w(LOG_TAG, "Message = " + videoStatusMessage);
            } else if (filterEntry.type == FilterType.CC_ON_FILTER &&
                    videoStatusMessage.getClosedCaptions() != null && videoStatusMessage.getClosedCaptions().getCurrentTextTrack() == null) {
                // The caption-on filter adds a text track with id 1 when none is reported, so the
                // message shows captions on.
                videoStatusMessage.getClosedCaptions().setCurrentTextTrack(new SyncTextTrack(1L, "fake"));
                Logger.w(LOG_TAG, "MODIFYING for CC ON!");
                Logger.w(LOG_TAG, "Message = " + message);
            } else if (filterEntry.type == FilterType.AUDIO_TRACK_FILTER &&
                    videoStatusMessage.getAudioTracks() != null && filterEntry.videoInfo.g().getCurrentTracks() != null && !filterEntry.videoInfo.g().getCurrentTracks().isEmpty()) {
                // Uses the tracks held by the filter's own VideoInfo, not those in the message.
                // videoInfo is non-null here because entries are stored only when they have a
                // video id.
                for (VideoTrackInfo v : filterEntry.videoInfo.g().getCurrentTracks()) {
                    // track type 2 is the audio track
                    if (v.getType() == 2) {
                        videoStatusMessage.getAudioTracks().setCurrentAudioTrack(new SyncAudioTrack(v.getId(), v.getLanguage(), v.getName()));
                        Logger.v(LOG_TAG, "MODIFYING for AUDIO TRACK!, message = " + message);
                        // Only the first track of type 2 is copied into the message.
                        break;
                    }
                }
            }
        }
        // Reached for non-matching statuses, for NO_FILTER and for every modifying branch.
        return false;
    }

    public void reset() {
        filters.clear();
        Logger.v(LOG_TAG, "Disable filters");
        Logger.v(LOG_TAG, SyncFilterManager.this.toString());
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("------------------------------------\n");
        sb.append("Sync HB Filter\n");
        sb.append("------------------------------------\n");
        Iterator<Map.Entry<String, FilterEntry>> i = filters.entrySet().iterator();
        while (i.hasNext()) {
            FilterEntry filterEntry = i.next().getValue();
            sb.append(String.format("FilteredVideoInfo       = %s\n", filterEntry.videoInfo));
            sb.append(String.format("FilterType              = %s\n", filterEntry.type));
            // Prints the entry's age in milliseconds under this label.
            sb.append(String.format("FilterTimeLeft          = %d\n", filterEntry.getAgeMillis()));
            sb.append(String.format("TargetPosition          = %d\n", filterEntry.targetPosition));
            sb.append("------------------------------------\n");
        }
        return sb.toString();
    }

}
