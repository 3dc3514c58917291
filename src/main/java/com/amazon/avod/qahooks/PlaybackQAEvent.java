/*
 * Lists the QA log events raised by downloads, buffering, playback, networking, caching and
 * related player features. Each constant pairs a feature group with an event name and is its own
 * QALoggableEvent. Many constants share a group and differ only in the event name. Some names
 * contain spaces, and these pass unchanged into the logged string.
 */
package com.amazon.avod.qahooks;

/**
 * {@link QALog} events for playback and downloads.
 */
public enum PlaybackQAEvent implements QALog.QALoggableEvent {
    /**
     * The Download group covers the download lifecycle: start, finish, pause, error, progress,
     * license acquisition, the release-right calls, state transitions and storage location.
     */
    DOWNLOAD_STARTED("Download", "Start"),
    DOWNLOAD_FINISHED("Download", "Finish"),
    DOWNLOAD_PAUSED("Download", "Pause"),
    DOWNLOAD_ERROR("Download", "Error"),
    DOWNLOAD_PROGRESS_UPDATE("Download", "ProgressUpdate"),
    DOWNLOAD_ACQUIRE_LICENSE("Download", "AcquireLicense"),
    DOWNLOAD_RELEASE_RIGHT_QUEUED("Download", "ReleaseRightQueued"),
    DOWNLOAD_RELEASE_RIGHT_SENDING("Download", "ReleaseRightSending"),
    DOWNLOAD_RELEASE_RIGHT_CALL_SUCCESS("Download", "ReleaseRightCallSuccess"),
    DOWNLOAD_RELEASE_RIGHT_CALL_FAILURE("Download", "ReleaseRightCallFailure"),
    DOWNLOAD_STATE_TRANSITION("Download", "StateTransition"),
    DOWNLOAD_STORAGE_LOCATION("Download", "StorageLocation"),
    /**
     * Buffering start and end form a pair under their own group, separate from Playback.
     */
    BUFFERING_STARTED("Buffering", "Start"),
    BUFFERING_ENDED("Buffering", "End"),
    PLAYBACK_STARTED("Playback", "Start"),
    PLAYBACK_STOP("Playback", "Stop"),
    PLAYBACK_RESUME("Playback", "Resume"),
    PLAYBACK_PAUSE("Playback", "Pause"),
    PLAYBACK_BITRATE_CHANGED("Playback", "BitrateChanged"),
    PLAYBACK_AUDIO_CHANGED("Playback", "AudioChanged"),
    PLAYBACK_AUDIO_TRACK_CHANGED("Playback", "AudioTrackChanged"),
    PLAYBACK_ACQUIRE_LICENSE("Playback", "AcquireLicense"),
    /**
     * The event name keeps its space, so this logs as "Playback_Unexpected Failure".
     */
    UNEXPECTED_PLAYBACK_FAILURE("Playback", "Unexpected Failure"),
    PLAYBACK_AUDIO_BITRATE_CHANGED("Playback", "AudioBitrateChanged"),
    PLAYBACK_AUDIO_CODEC_CHANGED("Playback", "AudioCodecChanged"),
    PLAYBACK_VIDEO_CODEC_CHANGED("Playback", "VideoCodecChanged"),
    PLAYBACK_SUBTITLE_MENU_VISIBILITY("Playback", "SubtitleMenuVisibility"),
    PLAYBACK_SUBTITLES_CHANGED("Playback", "SubtitlesChanged"),
    /**
     * The event name differs from the constant name; this logs as
     * "Playback_AvailableSubtitleLanguageCodes".
     */
    PLAYBACK_GET_SUBTITLES_LIST("Playback", "AvailableSubtitleLanguageCodes"),
    PLAYBACK_JUMP_TO_LIVE_ENABLED("Playback", "JumpToLiveEnabled"),
    PLAYBACK_IS_LIVE("Playback", "isLive"),
    WATCH_FROM_BEGINNING_AVAILABLE("Playback", "WatchFromBeginningAvailable"),
    NEXT_UP_AVAILABLE("Playback", "NextUpAvailable"),
    NEXT_UP_CARD_SHOWN("Playback", "NextUpCardShown"),
    /**
     * The save and load events share the Heuristic group.
     */
    HEURISTIC_NETWORK_INFO_SAVE("Heuristic", "NetworkInfoSave"),
    HEURISTIC_NETWORK_INFO_LOAD("Heuristic", "NetworkInfoLoad"),
    PLAYBACK_HEURISTICS_SETTINGS_DETAILS("Playback", "Heuristics settings details"),
    PLAYBACK_HEURISTICS_SETTINGS_PARSE_ERROR("Playback", "Heuristics settings parse error"),
    PARSE_VIDEO_METADATA("Parse", "VideoMetadata"),
    MEDIASYSTEM_INITIALIZE("MediaSystem", "Initialize"),
    RENDERER_REUSE_NOT_SUPPORTED("RendererReuse", "RendererReuseNotSupported"),
    RENDERER_NOT_REUSED("RendererReuse", "RendererNotReused"),
    RENDERER_REUSED("RendererReuse", "RendererReused"),
    CONNECTION_STATE("Network", "ConnectivityState"),
    CONNECTION_CHANGE("Network", "ConnectivityChange"),
    AUDIT_PING_SENT("AuditPing", "PingSuccess"),
    AUDIT_PING_ERROR("AuditPing", "PingNetworkError"),
    /**
     * Logs under the Cache group with the event name StreamType, which does not echo the constant
     * name.
     */
    READY_TO_WATCH("Cache", "StreamType"),
    TRICKPLAY_WINDOW("Trickplay", "Window"),
    TRICKPLAY_DATA("Trickplay", "Data"),
    /**
     * The feature name itself contains a space, giving "Ad Quartile_Events".
     */
    AD_QUARTILE("Ad Quartile", "Events"),
    AD_BREAK("Playback", "AdBreak"),
    /**
     * AuditPingLogger sends its start and stop ping flags under this event.
     */
    AUDIT_PING("Audit", "PingType"),
    FRAME_DROP("PlayerStatistics", "TotalFrameDrops"),
    /**
     * CacheRecordLogger sends this event when a new detail-page cache is recorded.
     */
    CREATE_NEW_CACHE("Cache", "CreateNew"),
    PLAYBACK_STREAMING_QUALITY("Playback", "StreamingQuality"),
    PLAYBACK_SUPPORT("Playback", "Support"),
    /**
     * Uses the PlaybackSeek group rather than Playback.
     */
    SEEK_STATE("PlaybackSeek", "Type"),
    PLAYBACK_SUBTITLE("Playback", "Subtitle"),
    MANIFEST_TYPE("Playback", "ManifestType"),
    SERVER_INSERTED_TIMELINE_VECTOR("ServerInserted", "TimelineVector"),
    PLAYBACK_PARAM_PRS_REQUEST("Playback", "PRS Param"),
    PLAYBACK_OVERFLOW_MENU("Playback", "Overflow menu"),
    PLAYBACK_BOOKMARK("Playback", "Bookmark"),
    PLAYBACK_REQUEST("Playback", "Request"),
    PLAYBACK_MANIFEST("Playback", "Manifest"),
    PLAYBACK_FAILOVER("Playback", "Failover"),
    PLAYBACK_FOVEA_UPSCALER("Playback", "Fovea upscaler"),
    PLAYBACK_PES_CALL("Playback", "PES_CALL"),
    PLAYBACK_PRS_CALL("Playback", "PRS_CALL"),
    PLAYBACK_DRM_CALL("Playback", "DRM_CALL");

    private final String mFeature;
    private final String mEvent;

    PlaybackQAEvent(final String feature, final String event) {
        mFeature = feature;
        mEvent = event;
    }

    @Override
    public String toString() {
        // For example, DOWNLOAD_STARTED becomes "Download_Start", and
        // PLAYBACK_HEURISTICS_SETTINGS_DETAILS becomes "Playback_Heuristics settings details".
        return mFeature + "_" + mEvent;
    }

    @Override
    public QALog.QALoggableEvent getQAEvent() {
        // Returns itself, so the constant is the very event handed to QALog.
        return this;
    }
}
