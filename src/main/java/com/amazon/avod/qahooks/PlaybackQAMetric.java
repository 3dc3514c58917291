package com.amazon.avod.qahooks;

import javax.annotation.Nonnull;

/**
 * List of QA metrics which are loggable.
 */
public enum PlaybackQAMetric implements QALog.QALoggableMetric {
    /**
     * toString returns this identifier, so changing it changes the name any consumer reading
     * toString sees for the metric.
     */
    API_VERSION("api version"),
    @Deprecated
    ASIN("asin"),

    TITLE_ID("title id"),
    PROGRESS("progress"),
    OLD_QUALITY("old quality"),
    NEW_QUALITY("new quality"),
    OLD_ADAPTATION_SET("old adaptation set"),
    NEW_ADAPTATION_SET("new adaptation set"),
    FOURCC("fourCC code"),
    CAUSE("cause"),
    ERROR_CODE("error code"),
    ERROR_MESSAGE("error message"),
    ERROR_ACTIVITY("error activity"),
    BITRATE("bitrate"),
    SEEK_LOCATION("seek location"),
    BANDWIDTH("bandwidth"),
    BANDWIDTH_STDEV("bandwidth standard deviation"),
    EXPIRATION("expiration"),
    SUCCESS("success"),
    DURATION("duration"),
    RESOLUTION_HEIGHT("resolution height"),
    RESOLUTION_WIDTH("resolution width"),
    AUDIO_FORMAT("audio format"),
    RENDERER_SCHEME("renderer scheme"),
    BUFFER_EVENT_TYPE("buffer event type"),
    ENABLED("enabled"),
    FROM_AUDIO_TRACK("from audio track"),
    TO_AUDIO_TRACK("to audio track"),
    SUBTITLE_LANGUAGE("subtitle language"),
    SUBTITLE_ENABLE("subtitle enable"),
    SUBTITLE_CHANGE("subtitle change"),

    // The "old" network connection metrics describe the connection state before a network change.
    OLD_NETWORK_CONNECTION_TYPE("old network connection type"),
    OLD_NETWORK_CONNECTION_CLASS("old network connection class"),
    OLD_NETWORK_CONNECTION_STATE("old network connection state"),
    NETWORK_CONNECTION_TYPE("network connection type"),
    NETWORK_CONNECTION_CLASS("network connection class"),
    NETWORK_CONNECTION_STATE("network connection state"),
    NETWORK_CONNECTION_STRENGTH("network connection strength"),

    DIALOG_TYPE("dialog type"),
    NOTE("note"),
    /**
     * Identifiers mix spaces, underscores and camel case; they are used exactly as written.
     */
    REF_MARKER("ref_marker"),
    METRIC("metric"),

    OLD_STATE("old state"),
    NEW_STATE("new state"),

    SUBTITLE_LANGUAGES("subtitle_languages"),
    OWNING_APPLICATION("owning application"),
    STORAGE_LOCATION("storage location"),

    AUDIT_PING_URL("audit_ping_url"),

    /**
     * Which cache type is used to download content.
     */
    CACHE("CacheType"),

    /**
     * Beacon for Detecting Trickplay appearance
     */
    TRICKPLAY_APPEAR("Trickplay image appear"),

    /**
     * Beacon for All essential beacons fired for different playback stages
     */
    ALL_BEACON("All essential beacons fired"),

    /**
     * Beacon for Ad Break Begin
     */
    AD_BREAK_BEGIN("Begin"),
    /**
     * Beacon for Ad Break End
     */
    AD_BREAK_END("End"),
    /**
     * Beacon for PlayBack Start
     */
    START_PING("PlaybackStartEvent"),
    /**
     * Beacon for PlayBack Stop
     */
    STOP_PING("PlaybackStopEvent"),

    /**
     * Beacon for Number of frames dropped
     */
    FRAME_DROP_NUMBER("Frame drops number"),

    /**
     * Beacon for Detecting DetailPage
     */
    DETAIL_PAGE_CACHE("DetailPageCache"),

    /**
     * Capturing playback resolution of current profile
     */
    VIDEO_QUALITY("video quality"),

    /**
     * Capturing audio bitrate of current playback profile
     */
    AUDIO_BITRATE("audio bitrate"),

    /**
     * To determine Hardware Support for UHD content, UHD capable Device=True
     */
    UHD_SUPPORT("uhd support"),

    /**
     * FORWARD_SEEK and BACKWARD_SEEK carry distinct identifiers, so the two directions stay
     * separate metrics.
     */
    FORWARD_SEEK("forward seek action"),

    BACKWARD_SEEK("backward seek action"),

    MANIFEST_TYPE("Manifest Type"),

    ITEM_TYPE("ItemType"),

    MANIFEST("vodMultiPeriod"),

    OVERFLOW("overflow"),

    BOOKMARK("bookmark"),

    HEX_ENCODED("hex encoded"),

    PLAYBACK_CONTENT_URL_CHANGE("Playback contentUrl changed"),

    /**
     * This identifier is the bare word "instance", unlike the descriptive names around it.
     */
    UPSCALER_INSTANCE("instance"),
    PES_START_SESSION("PES_StartSession"),
    PES_UPDATE_SESSION("PES_UpdateSession"),
    PES_STOP_SESSION("PES_StopSession"),
    NO_OF_PRSv2_CALL("Number of PRSv2 Call"),
    PRSv2_PATH("PRSv2 Path"),
    DRM_WIDEVINE_CALL("DRM_Widevine_Call"),
    /**
     * Last constant; new constants go before the semicolon, with a comma after this one.
     */
    DRM_PLAYREADY_CALL("DRM_Playready_Call")


    ;

    /**
     * Set once by the constructor and never reassigned, so each constant's identifier is fixed.
     */
    private final String mIdentifier;

    private PlaybackQAMetric(final String identifier) {
        mIdentifier = identifier;
    }

    @Override
    public String toString() {
        return mIdentifier;
    }

    /**
     * Each constant returns itself, so the enum is its own QALoggableMetric and needs no wrapper.
     */
    @Nonnull
    @Override
    public QALog.QALoggableMetric getQAMetric() {
        return this;
    }
}
