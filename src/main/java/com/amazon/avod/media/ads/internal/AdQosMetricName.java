/*
 * Holds the names under which ad quality-of-service metrics are reported, as public static final
 * String constants with no behaviour or shared state. Each value is a compile-time constant, so
 * Java copies the literal into every class that reads it, and a changed value only reaches those
 * classes once they are recompiled.
 */
package com.amazon.avod.media.ads.internal;

/**
 * The class has only static fields and the implicit public constructor, so an instance would hold
 * nothing.
 */
public class AdQosMetricName {

    public static final String AD_SESSION_METADATA = "AdSessionMetaData";
    /**
     * Deprecated so that any use of these two names draws a compiler warning; the values
     * themselves are unchanged.
     */
    @Deprecated
    public static final String AD_PLAN_SKIPPED = "AdPlanSkipped";
    @Deprecated
    public static final String AD_PLAN_DOWNLOADED = "AdPlanDownloaded";
    public static final String AD_FULL_MANIFEST = "FullManifest";
    public static final String AD_EMPTY_MANIFEST = "EmptyManifest";
    public static final String AD_MISSING_MANIFEST = "MissingManifest";
    public static final String AD_EMPTY_ADPLAN = "AdEmptyAdPlan";
    public static final String AD_PRE_ROLL = "AdPreroll";
    public static final String AD_PLAN_ERROR = "AdPlanError";
    public static final String AD_CLIP_INFORMATION = "AdClipInformation";
    public static final String AD_EVENT_TYPE = "AdEvent";
    public static final String AD_MANIFEST_UPLOAD = "AdManifestUpload";
    /**
     * The reported string does not echo the field name, so anything matching on metric text must
     * use the value shown here.
     */
    public static final String AD_VAST_MISMATCH = "ServerInsertedAdMismatch";
    public static final String AD_LEARN_MORE_FAILED = "AdLearnMoreFailed";
    public static final String AD_LEARN_MORE_CLICKED = "AdLearnMoreClicked";
    public static final String AD_BREAK_BEGIN = "AdBreakBegin";
    public static final String AD_BREAK_END = "AdBreakEnd";
    public static final String AD_CLIP_BEGIN = "AdClipBegin";
    public static final String AD_CLIP_END = "AdClipEnd";
    public static final String AD_CLIP_SKIP_ERROR = "AdClipSkipError";
    public static final String AD_BREAK_SEEK_OVER = "AdBreakSeekOver";
    public static final String AD_CLIP_SKIPPED = "AdClipSkipped";
    public static final String AD_CLIP_SKIPPABLE = "AdClipSkippable";
    public static final String AD_BREAK_INITIALIZATION_ERROR = "AdBreakInitializationError";
    public static final String AD_CACHE_HIT = "AdCacheHit";
    public static final String AD_CACHE_PARTIAL_HIT = "AdCachePartialHit";
    public static final String AD_CACHE_MISS = "AdCacheMiss";
    public static final String AD_CHAPTERING_OCCURRED = "AdChapteringOccurred";
    public static final String AD_PLAY_HEAD_OUT_OF_BOUNDS = "AdPlayHeadOutOfBounds";
    public static final String AD_ERROR_REMAINING_TIME_NEGATIVE = "AdErrorRemainingTimeNegative";

    /**
     * Beacon-related names follow, grouped apart from the ad session and clip names above.
     */
    public static final String AD_BEACON_STATUS = "AdBeaconStatus";
    public static final String AD_BEACON_ERROR = "AdBeaconError";
    public static final String AD_BEACON_MISSING = "AdBeaconMissing";

    public static final String SERVER_INSERTED_DOWNLOAD = "ServerInsertedDownload";
    public static final String SERVER_INSERTED_STREAMING = "ServerInsertedStreaming";
    public static final String SERVER_INSERTED_TIMELINE_ERROR = "ServerInsertedTimelineError";
    public static final String SERVER_INSERTED_TIMELINE_INFORMATION = "ServerInsertedTimelineInformation";
    /**
     * As with the mismatch name above, the value differs from the field name.
     */
    public static final String SERVER_INSERTED_TIMELINE_COMPLETE = "ServerInsertedTimelineCreated";
}
