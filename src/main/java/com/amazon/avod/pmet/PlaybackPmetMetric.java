/*
 * Names each playback metric and fixes where it is sent. Every constant pairs a reporting name
 * with a MetricGroup and the schema of that same group, and builds its MinervaEventData once when
 * the enum class initializes. Callers pick a constant, then read getMetricName for the counter or
 * timer name and getMinervaEventData for the routing. Adding a metric therefore means adding one
 * constant with a matching group and schema. The constants are kept in alphabetical order by
 * constant name.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.perf.MinervaEventData;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The playback PMET metrics: for each, the base name its counters and timers are reported under
 * and the Minerva group and schema they are sent with.
 */
public enum PlaybackPmetMetric {
    /**
     * Ad failures go to PLAYBACK_ADS rather than PLAYBACK_ERROR, unlike the other error metrics
     * below. Moving them to the error group would move their data to another group.
     */
    AD_BREAK_ERROR("AdBreakError", MinervaEventData.MetricGroup.PLAYBACK_ADS, MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID),
    AD_CLIP_ERROR("AdClipError", MinervaEventData.MetricGroup.PLAYBACK_ADS, MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID),
    /**
     * The reporting name is the constant name in UpperCamelCase: AUDIO_TRACK_CHANGE becomes
     * "AudioTrackChange". getMetricName returns that string, never name(), so lookups must use
     * this form.
     */
    AUDIO_TRACK_CHANGE("AudioTrackChange", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    AUDIO_TRACK_RECOVERY("AudioTrackRecovery", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * The error-group metrics are AvsmError, CrsmError, FatalError, FragmentUrlResolutionError,
     * SubtitleError and VdsmError. They all share PLAYBACK_ERROR and its matching schema.
     */
    AVSM_ERROR("AvsmError", MinervaEventData.MetricGroup.PLAYBACK_ERROR, MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID),
    /**
     * Metrics without an area of their own fall into PLAYBACK_MISC, the largest group here.
     */
    BITRATE_SELECTED("BitrateSelected", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    BUFFER_FULLNESS_BREACH("BufferFullnessBreach", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * The caching metrics, including the card cache ones and ContentStoreType, share
     * PLAYBACK_CACHING. This CacheStatus is a separate name from the QoS CacheStatus event.
     */
    CACHE_EVICTION("CacheEviction", MinervaEventData.MetricGroup.PLAYBACK_CACHING, MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID),
    CACHE_OPERATION("CacheOperation", MinervaEventData.MetricGroup.PLAYBACK_CACHING, MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID),
    CACHE_STATUS("CacheStatus", MinervaEventData.MetricGroup.PLAYBACK_CACHING, MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID),
    CARD_CACHE_COUNTER("CardCacheCounter", MinervaEventData.MetricGroup.PLAYBACK_CACHING, MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID),
    CARD_CACHE_SIZE("CardCacheSize", MinervaEventData.MetricGroup.PLAYBACK_CACHING, MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID),
    CARD_CACHE_TIMER("CardCacheTimer", MinervaEventData.MetricGroup.PLAYBACK_CACHING, MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID),
    CARD_STITCHING_METRICS("CardStitchingMetrics", MinervaEventData.MetricGroup.PLAYBACK_CACHING, MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID),
    CONTENT_STORE_TYPE("ContentStoreType", MinervaEventData.MetricGroup.PLAYBACK_CACHING, MinervaEventData.MetricSchema.PLAYBACK_CACHING_SIMPLE_METRIC_WITH_DTID),
    CONTINUOUS_PLAY("ContinuousPlay", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    CRSM_ERROR("CrsmError", MinervaEventData.MetricGroup.PLAYBACK_ERROR, MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID),
    /**
     * The only metric in the download group.
     */
    DOWNLOADS_MISC_METRICS("DownloadsMiscMetrics", MinervaEventData.MetricGroup.PLAYBACK_DOWNLOAD, MinervaEventData.MetricSchema.PLAYBACK_DOWNLOAD_SIMPLE_METRIC_WITH_DTID),
    /**
     * FatalError, despite its name, is routed exactly like every other error-group metric; nothing
     * here sets it apart.
     */
    FATAL_ERROR("FatalError", MinervaEventData.MetricGroup.PLAYBACK_ERROR, MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID),
    FRAGMENT_DOWNLOAD("FragmentDownload", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    FRAGMENT_GAINED("FragmentGained", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    FRAGMENT_QUALITY("FragmentQuality", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * Sits among the fragment metrics alphabetically but is sent with the error group, not with
     * PLAYBACK_MISC like FragmentDownload or FragmentQuality.
     */
    FRAGMENT_URL_RESOLUTION_ERROR("FragmentUrlResolutionError", MinervaEventData.MetricGroup.PLAYBACK_ERROR, MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID),
    /**
     * HardwareAcceleration, MediacodecAvailability and RendererSchemeAvailability make up the
     * media system group.
     */
    HARDWARE_ACCELERATION("HardwareAcceleration", MinervaEventData.MetricGroup.PLAYBACK_MEDIA_SYSTEM, MinervaEventData.MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID),
    /**
     * Has a group and schema of its own, which no other constant uses.
     */
    HFR_PERF_EVALUATOR("HfrPerfEvaluator", MinervaEventData.MetricGroup.PLAYBACK_HFR_PERF_EVALUATOR, MinervaEventData.MetricSchema.PLAYBACK_HFR_PERF_EVALUATOR_SIMPLE_METRIC_WITH_DTID),
    IMAGE_DOWNLOADER("ImageDownloader", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * Alone in PLAYBACK_RATINGS.
     */
    IN_PLAYBACK_RATING("InPlaybackRating", MinervaEventData.MetricGroup.PLAYBACK_RATINGS, MinervaEventData.MetricSchema.PLAYBACK_RATINGS_SIMPLE_METRIC_WITH_DTID),
    /**
     * The memory readings, meaning the Java and native heap values and PercentNativeHeapUsed, all
     * go to PLAYBACK_MEMORY.
     */
    JAVA_HEAP_ALLOCATED("JavaHeapAllocated", MinervaEventData.MetricGroup.PLAYBACK_MEMORY, MinervaEventData.MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID),
    JAVA_HEAP_USED("JavaHeapUsed", MinervaEventData.MetricGroup.PLAYBACK_MEMORY, MinervaEventData.MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID),
    /**
     * The live metrics do not share one group: LiveLookback goes to PLAYBACK_LIVE, LiveTrickplay
     * to PLAYBACK_TRICKPLAY and LiveTtffTrace to PLAYBACK_TTFF.
     */
    LIVE_LOOKBACK("LiveLookback", MinervaEventData.MetricGroup.PLAYBACK_LIVE, MinervaEventData.MetricSchema.PLAYBACK_LIVE_SIMPLE_METRIC_WITH_DTID),
    LIVE_TRICKPLAY("LiveTrickplay", MinervaEventData.MetricGroup.PLAYBACK_TRICKPLAY, MinervaEventData.MetricSchema.PLAYBACK_TRICKPLAY_SIMPLE_METRIC_WITH_DTID),
    /**
     * PLAYBACK_TTFF collects all four trace metrics: the live, recap and VOD variants and plain
     * TtffTrace.
     */
    LIVE_TTFF_TRACE("LiveTtffTrace", MinervaEventData.MetricGroup.PLAYBACK_TTFF, MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID),
    MANIFEST_DOWNLOAD("ManifestDownload", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    MEDIACODEC_AVAILABILITY("MediacodecAvailability", MinervaEventData.MetricGroup.PLAYBACK_MEDIA_SYSTEM, MinervaEventData.MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID),
    MEDIA_QUALITY_SETTINGS("MediaQualitySettings", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * MiroCarousel, RapidRecap and TimeHopCarousel each have a dedicated group and schema.
     */
    MIRO_CAROUSEL("MiroCarousel", MinervaEventData.MetricGroup.PLAYBACK_MIRO, MinervaEventData.MetricSchema.PLAYBACK_MIRO_SIMPLE_METRIC_WITH_DTID),
    NATIVE_HEAP_ALLOCATED("NativeHeapAllocated", MinervaEventData.MetricGroup.PLAYBACK_MEMORY, MinervaEventData.MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID),
    NATIVE_HEAP_USED("NativeHeapUsed", MinervaEventData.MetricGroup.PLAYBACK_MEMORY, MinervaEventData.MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID),
    PERCENT_NATIVE_HEAP_USED("PercentNativeHeapUsed", MinervaEventData.MetricGroup.PLAYBACK_MEMORY, MinervaEventData.MetricSchema.PLAYBACK_MEMORY_SIMPLE_METRIC_WITH_DTID),
    /**
     * PlaybackAdSkip goes to PLAYBACK_ADS, whereas PlaybackSkipElement just below uses
     * PLAYBACK_MISC.
     */
    PLAYBACK_AD_SKIP("PlaybackAdSkip", MinervaEventData.MetricGroup.PLAYBACK_ADS, MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID),
    PLAYBACK_SKIP_ELEMENT("PlaybackSkipElement", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * The only constant sent with its group and schema.
     */
    PLAYBACK_VOICE_CONTROL("PlaybackVoiceControl", MinervaEventData.MetricGroup.PLAYBACK_ALEXA, MinervaEventData.MetricSchema.PLAYBACK_ALEXA_SIMPLE_METRIC_WITH_DTID),
    PLAYER_RESTART("PlayerRestart", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    PRESENTATION_TYPE_METRICS("PresentationTypeMetrics", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    PRIVACY_PASS("PrivacyPass", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    RAPID_RECAP("RapidRecap", MinervaEventData.MetricGroup.PLAYBACK_RAPID_RECAP, MinervaEventData.MetricSchema.PLAYBACK_RAPID_RECAP_SIMPLE_METRIC_WITH_DTID),
    /**
     * RecapTtffTrace joins PLAYBACK_TTFF, not the PLAYBACK_RAPID_RECAP group of RapidRecap above
     * it.
     */
    RECAP_TTFF_TRACE("RecapTtffTrace", MinervaEventData.MetricGroup.PLAYBACK_TTFF, MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID),
    RENDERER_SCHEME_AVAILABILITY("RendererSchemeAvailability", MinervaEventData.MetricGroup.PLAYBACK_MEDIA_SYSTEM, MinervaEventData.MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID),
    /**
     * Routed to PLAYBACK_ADS along with the ad error, skip and beacon metrics.
     */
    SERVER_INSERTED_STREAM_METRICS("ServerInsertedStreamMetrics", MinervaEventData.MetricGroup.PLAYBACK_ADS, MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID),
    SESSION_PLAYING("SessionPlaying", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * The manifest metrics, namely ManifestDownload, SlowManifest and both stale ones, all use
     * PLAYBACK_MISC.
     */
    SLOW_MANIFEST("SlowManifest", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    STALE_OLD_MANIFEST("StaleOldManifest", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    STALE_SAME_MANIFEST("StaleSameManifest", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    START_FROM_BEGINNING("StartFromBeginning", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * SubtitleError goes to PLAYBACK_ERROR while SubtitleMetrics on the next line has
     * PLAYBACK_SUBTITLES, so subtitle data is split over two groups.
     */
    SUBTITLE_ERROR("SubtitleError", MinervaEventData.MetricGroup.PLAYBACK_ERROR, MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID),
    SUBTITLE_METRICS("SubtitleMetrics", MinervaEventData.MetricGroup.PLAYBACK_SUBTITLES, MinervaEventData.MetricSchema.PLAYBACK_SUBTITLES_SIMPLE_METRIC_WITH_DTID),
    TIME_HOP_CAROUSEL("TimeHopCarousel", MinervaEventData.MetricGroup.PLAYBACK_TIME_HOP, MinervaEventData.MetricSchema.PLAYBACK_TIME_HOP_SIMPLE_METRIC_WITH_DTID),
    /**
     * Both frame counters go to PLAYBACK_MISC.
     */
    TOTAL_DROPPED_FRAMES("TotalDroppedFrames", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    TOTAL_SKIPPED_FRAMES("TotalSkippedFrames", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    TTFF_TRACE("TtffTrace", MinervaEventData.MetricGroup.PLAYBACK_TTFF, MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID),
    UNEXPECTED_BUFFER("UnexpectedBuffer", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    UPDATE_STREAM_WITH_SESSION_TOKEN("UpdateStreamWithSessionToken", MinervaEventData.MetricGroup.PLAYBACK_MISC, MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID),
    /**
     * All six upscaler metrics, UpscaledPercent among them, share PLAYBACK_UPSCALER.
     */
    UPSCALED_PERCENT("UpscaledPercent", MinervaEventData.MetricGroup.PLAYBACK_UPSCALER, MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID),
    UPSCALER_AVERAGE_UPSCALE_FACTOR("UpscalerAverageUpscaleFactor", MinervaEventData.MetricGroup.PLAYBACK_UPSCALER, MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID),
    UPSCALER_DEVICE_TYPE("UpscalerDeviceType", MinervaEventData.MetricGroup.PLAYBACK_UPSCALER, MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID),
    UPSCALER_STATUS("UpscalerStatus", MinervaEventData.MetricGroup.PLAYBACK_UPSCALER, MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID),
    UPSCALER_TIME_PER_FRAME("UpscalerTimePerFrame", MinervaEventData.MetricGroup.PLAYBACK_UPSCALER, MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID),
    UPSCALER_TOGGLE("UpscalerToggle", MinervaEventData.MetricGroup.PLAYBACK_UPSCALER, MinervaEventData.MetricSchema.PLAYBACK_UPSCALER_SIMPLE_METRIC_WITH_DTID),
    /**
     * VdsmError, like AvsmError and CrsmError, is an error-group metric.
     */
    VDSM_ERROR("VdsmError", MinervaEventData.MetricGroup.PLAYBACK_ERROR, MinervaEventData.MetricSchema.PLAYBACK_ERROR_SIMPLE_METRIC_WITH_DTID),
    /**
     * VodAdBeaconReported is the last ads-group constant.
     */
    VOD_AD_BEACON_REPORTED("VodAdBeaconReported", MinervaEventData.MetricGroup.PLAYBACK_ADS, MinervaEventData.MetricSchema.PLAYBACK_ADS_SIMPLE_METRIC_WITH_DTID),
    /**
     * The semicolon ends the constants. A new metric goes before it in its alphabetical place,
     * with the group and schema of the same area.
     */
    VOD_TTFF_TRACE("VodTtffTrace", MinervaEventData.MetricGroup.PLAYBACK_TTFF, MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID);

    /**
     * Reporting name passed to the constructor, not derived from name().
     */
    private final String mMetricName;
    /**
     * Built once per constant and shared by every caller of getMinervaEventData.
     */
    private final MinervaEventData mMinervaEventData;

    /**
     * Runs once per constant, in declaration order, while the enum class initializes.
     */
    PlaybackPmetMetric(@Nonnull final String metricName,
                       @Nonnull final MinervaEventData.MetricGroup metricGroup,
                       @Nonnull final MinervaEventData.MetricSchema metricSchema) {
        // A null name fails the enum's class initialization, so every use of PlaybackPmetMetric
        // would fail, not just the one constant.
        mMetricName = Preconditions.checkNotNull(metricName, "metricName");
        // Only the name is null-checked here; the group and schema go straight into
        // MinervaEventData.
        mMinervaEventData = new MinervaEventData(metricGroup, metricSchema);
    }

    @Nonnull
    public String getMetricName() {
        // Returns the reporting name, for example "BitrateSelected" for BITRATE_SELECTED.
        return mMetricName;
    }

    @Nonnull
    public MinervaEventData getMinervaEventData() {
        // Returns the same instance on every call, built at class initialization.
        return mMinervaEventData;
    }
}
