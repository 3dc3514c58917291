/*
 * Turns playback events into counter and timer metrics. Counters go through
 * ValidatedCounterMetricBuilder, with name parameters (usually Separator.COLON followed by a
 * detail) and value parameters. Timers go through Profiler.reportTimerMetric with a
 * DurationMetric. Many playback events fan out to as many as three counters through the private
 * helpers: one by content type, one by CDN and origin, and one by title id. The later two are
 * gated by flags and by a title allowlist. Every flag is copied once from
 * PlaybackPmetReportingConfig when the single instance is built, and callers reach that instance
 * through getInstance.
 */
package com.amazon.avod.pmet;

import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;
import com.amazon.avod.media.playback.support.AvailabilityStatus;
import com.amazon.avod.media.playback.support.HardwareAccelerationState;
import com.amazon.avod.media.playback.support.MediaCodecAvailabilityCode;
import com.amazon.avod.media.playback.support.UpscalerToggleState;
import com.amazon.avod.metrics.InPlaybackRatingMetrics;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.PlaybackVoiceControls;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.metrics.pmet.util.ReportableInteger;
import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.amazon.avod.metrics.pmet.util.Separator;
import com.amazon.avod.perf.DurationMetric;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.BufferType;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.qos.reporter.ContentTypeForReporting;
import com.amazon.avod.upscaler.UpscalerDeviceType;
import com.amazon.avod.upscaler.UpscalerStatistics;
import com.amazon.avod.upscaler.UpscalerStatus;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Facade to {@link Profiler} for reporting playback PMET metrics.
 */
public class PlaybackPmetMetricReporter {
    /**
     * Empty value, e.g. used when a metric name has no suffix
     */
    static final String EMPTY_STRING = "";
    static final String NON_ALLOWLISTED_VALUE = "Other";

    static final ReportableString UNAVAILABLE_REPORTABLE_STRING =
        new ReportableString(EMPTY_STRING, ImmutableSet.of(), "Unavailable");

    /**
     * Source of the native heap sizes. It is read only by reportMemoryUtilizationEvents.
     */
    private final DeviceResources mDeviceResources;
    /**
     * Supplies the Java heap totals (totalMemory and freeMemory). It is read only by
     * reportMemoryUtilizationEvents.
     */
    private final Runtime mRuntime;
    /**
     * When false, reportPlaybackUnexpectedBufferingEvent reports nothing at all, including the
     * buffer-type breakdown that mIsBufferingAnalysisPmetReportingEnabled would otherwise add.
     */
    private final boolean mIsBufferingEventPmetReportingEnabled;
    /**
     * Only takes effect while mIsBufferingEventPmetReportingEnabled is also true, because it is
     * checked inside that branch. The caller must also supply a non-null BufferingAnalysis.
     */
    private final boolean mIsBufferingAnalysisPmetReportingEnabled;
    /**
     * Chooses between the HIGH and NORMAL variants of the three playback session metrics. The
     * choice is made the same way for the content-type, CDN/origin and title-id counters.
     */
    private final boolean mIsPlaybackSessionsPmetReportingHighPriority;
    /**
     * Master switch for the CDN/origin counters, the title-id counters, and the extra LIVE timers
     * in reportTimerMetric. When it is false, none of those are emitted, whatever the other pivot
     * flags say.
     */
    private final boolean mIsPmetReportingCdnOriginPivotsEnabled;
    /**
     * Extends CDN/origin counters from LIVE to VOD as well. It has no effect on title-id pivots,
     * which stay limited to LIVE.
     */
    private final boolean mIsPmetReportingVodOriginPivotsEnabled;
    private final boolean isPmetReportingOriginPivotsEnabled;
    /**
     * Title-id flag passed by session, unexpected buffering, fatal error and buffer fullness
     * reporting to reportCounterWithTitleIdCdnOriginPivots.
     */
    private final boolean mIsPmetReportingCoreMetricsTitleIdPivotEnabled;
    /**
     * Title-id flag used for stale manifest, slow manifest, fragment quality and player restart
     * counters. It also gates the third timer in reportTimerMetric.
     */
    private final boolean mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled;
    /**
     * Titles that may appear as a title-id pivot. A title id that is not contained here makes the
     * title-id counters and timers skip reporting. The set is also handed to each TitleIdPivot.
     */
    private final Set<String> mTitleIdPivotsAllowlist;
    /**
     * This flag and those below each gate one family of report methods. When a flag is false, its
     * methods emit nothing. In some methods the null checks still run before the flag is read.
     */
    private final boolean mIsSubtitleErrorPmetReportingEnabled;
    private final boolean mIsSubtitleMetricsPmetReportingEnabled;
    private final boolean mIsRapidRecapMetricsPmetReportingEnabled;
    private final boolean mIsAdErrorPmetReportingEnabled;
    private final boolean mIsFragmentURLResolutionErrorsPmetReportingEnabled;
    private final boolean mIsCacheOperationPmetReportingEnabled;
    private final boolean mIsCacheStatusPmetReportingEnabled;
    private final boolean mIsCacheEvictionPmetReportingEnabled;
    private final boolean mIsUpscalerPmetReportingEnabled;
    private final boolean mIsLiveLookbackPolicyReportingEnabled;
    private final boolean mIsAudioTrackRecoveryReportingEnabled;
    private final boolean mIsAudioTrackChangeEventReportingEnabled;
    private final boolean mIsAdOriginPmetReportingEnabled;
    private final boolean mIsStartFromBeginningPmetReportingEnabled;
    private final boolean mIsSelectedBitrateReportingEnabled;
    private final boolean mIsVODAdBeaconReportingEnabled;
    private final boolean mIsCardStitchingReportingEnabled;
    private final boolean mIsSkipSceneReportingEnabled;
    private final boolean mIsDownloadsMetricsReportingEnabled;

    /**
     * Singleton instance holder
     */
    private static final class SingletonHolder {
        /**
         * Holder class idiom: the instance is built the first time SingletonHolder is touched,
         * using the process-wide DeviceResources, Runtime and reporting config.
         */
        private static final PlaybackPmetMetricReporter INSTANCE = new PlaybackPmetMetricReporter(
                DeviceResources.getInstance(), Runtime.getRuntime(),
                PlaybackPmetReportingConfig.getInstance());
    }

    /**
     * @return The single instance of this class
     */
    @Nonnull
    public static PlaybackPmetMetricReporter getInstance() {
        // The JVM initialises SingletonHolder once, on this first access, so concurrent first
        // callers all receive the same instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so instances are only made by SingletonHolder. Every flag is read from the config
     * here and kept in final fields, so flag values are fixed for the life of the instance.
     */
    private PlaybackPmetMetricReporter(@Nonnull final DeviceResources deviceResources,
                                       @Nonnull final Runtime runtime,
                                       @Nonnull final PlaybackPmetReportingConfig playbackPmetReportingConfig) {
        mDeviceResources = Preconditions.checkNotNull(deviceResources, "deviceResources");
        mRuntime = Preconditions.checkNotNull(runtime, "runtime");
        // The config is null-checked but not kept. Only the values its getters return at this
        // moment are stored.
        Preconditions.checkNotNull(playbackPmetReportingConfig, "playbackPmetReportingConfig");
        mIsBufferingEventPmetReportingEnabled = playbackPmetReportingConfig.isBufferingEventPmetReportingEnabled();
        mIsBufferingAnalysisPmetReportingEnabled = playbackPmetReportingConfig.isBufferingAnalysisPmetReportingEnabled();
        mIsPlaybackSessionsPmetReportingHighPriority = playbackPmetReportingConfig.isPlaybackSessionsPmetReportingHighPriority();
        mIsPmetReportingCdnOriginPivotsEnabled = playbackPmetReportingConfig.isPmetReportingCdnOriginPivotsEnabled();
        mIsPmetReportingVodOriginPivotsEnabled = playbackPmetReportingConfig.isPmetReportingVodOriginPivotsEnabled();
        isPmetReportingOriginPivotsEnabled = playbackPmetReportingConfig.isPmetReportingOriginPivotsEnabled();
        mIsPmetReportingCoreMetricsTitleIdPivotEnabled = playbackPmetReportingConfig.isPmetReportingCoreMetricsTitleIdPivotEnabled();
        mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled = playbackPmetReportingConfig.isPmetReportingSecondaryMetricsTitleIdPivotEnabled();
        mTitleIdPivotsAllowlist = playbackPmetReportingConfig.getPmetTitleIdPivotsAllowlist();
        mIsSubtitleErrorPmetReportingEnabled = playbackPmetReportingConfig.isSubtitleErrorPmetReportingEnabled();
        mIsSubtitleMetricsPmetReportingEnabled = playbackPmetReportingConfig.isSubtitleMetricsPmetReportingEnabled();
        mIsRapidRecapMetricsPmetReportingEnabled = playbackPmetReportingConfig.isRapidRecapMetricsPmetReportingEnabled();
        mIsAdErrorPmetReportingEnabled = playbackPmetReportingConfig.isAdErrorPmetReportingEnabled();
        mIsFragmentURLResolutionErrorsPmetReportingEnabled = playbackPmetReportingConfig.mIsFragmentURLResolutionErrorsPmetReportingEnabled();
        mIsCacheOperationPmetReportingEnabled = playbackPmetReportingConfig.isCacheOperationPmetReportingEnabled();
        mIsCacheStatusPmetReportingEnabled = playbackPmetReportingConfig.isCacheStatusPmetReportingEnabled();
        mIsCacheEvictionPmetReportingEnabled = playbackPmetReportingConfig.isCacheEvictionPmetReportingEnabled();
        mIsUpscalerPmetReportingEnabled = playbackPmetReportingConfig.isUpscalerPmetReportingEnabled();
        mIsLiveLookbackPolicyReportingEnabled = playbackPmetReportingConfig.isLiveLookbackPolicyReportingEnabled();
        mIsAudioTrackRecoveryReportingEnabled = playbackPmetReportingConfig.isAudioTrackRecoveryReportingEnabled();
        mIsAudioTrackChangeEventReportingEnabled = playbackPmetReportingConfig.isAudioTrackChangeEventReportingEnabled();
        mIsAdOriginPmetReportingEnabled = playbackPmetReportingConfig.isAdOriginPmetReportingEnabled();
        mIsStartFromBeginningPmetReportingEnabled = playbackPmetReportingConfig.isStartFromBeginningPmetReportingEnabled();
        mIsSelectedBitrateReportingEnabled = playbackPmetReportingConfig.isSelectedBitrateReportingEnabled();
        mIsVODAdBeaconReportingEnabled = playbackPmetReportingConfig.isVODAdBeaconReportingEnabled();
        mIsCardStitchingReportingEnabled = playbackPmetReportingConfig.isCardStitchingReportingEnabled();
        mIsSkipSceneReportingEnabled = playbackPmetReportingConfig.isSkipSceneMetricsReportingEnabled();
        mIsDownloadsMetricsReportingEnabled = playbackPmetReportingConfig.isDownloadsMetricsReportingEnabled();
    }

    /**
     * Reports Playback Session events with a given content type pivot as an optional parameter
     *
     * @param contentType Content Type Pivot for Session event
     * @param cdn Currently selected CDN
     * @param titleId The id of the title being played back
     */
    public void reportPlaybackSessionEvent(@Nonnull final ContentTypePivot contentType,
                                           @Nullable final String cdn,
                                           @Nullable final String origin,
                                           @Nullable final String titleId) {
        // Throws before anything is reported, so a null content type never yields a partial set of
        // counters.
        Preconditions.checkNotNull(contentType, "contentType");
        // Always reports the content-type counter. The priority flag only chooses which of two
        // metric names is counted, and no flag suppresses it.
        reportCounterWithContentTypePivot(mIsPlaybackSessionsPmetReportingHighPriority ?
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_SESSION_PLAYING_PRIORITY_HIGH :
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_SESSION_PLAYING_PRIORITY_NORMAL,
                ImmutableList.of(),
                contentType);

        // CDN/origin counter. The helper drops it unless CDN pivots are on and the content is
        // LIVE, or VOD with VOD pivots on.
        reportCounterWithCdnOriginPivots(mIsPlaybackSessionsPmetReportingHighPriority ?
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_SESSION_PLAYING_PRIORITY_HIGH_CDN_ORIGIN :
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_SESSION_PLAYING_PRIORITY_NORMAL_CDN_ORIGIN,
                ImmutableList.of(),
                contentType,
                cdn, origin);

        // Title-id counter under the core flag. The helper drops it unless the content is LIVE and
        // titleId is in the allowlist.
        reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingCoreMetricsTitleIdPivotEnabled,
                mIsPlaybackSessionsPmetReportingHighPriority ?
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_SESSION_PLAYING_PRIORITY_HIGH_TITLEID_CDN_ORIGIN :
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_SESSION_PLAYING_PRIORITY_NORMAL_TITLEID_CDN_ORIGIN,
                ImmutableList.of(),
                contentType,
                cdn,
                origin,
                titleId
        );
    }

    /**
     * Reports when a buffering event happens unexpectedly with a given content type pivot
     * as an optional parameter for a more fine-grained insight.
     *
     * @param contentType Content Type Pivot for unexpected buffering event
     * @param cdn The CDN that is being used for currently active playback
     * @param titleId The id of the title being played back
     * @param bufferingAnalysis Optional analysis of the buffering event
     */
    public void reportPlaybackUnexpectedBufferingEvent(@Nonnull final ContentTypePivot contentType,
                                                       @Nullable final String cdn,
                                                       @Nullable final String origin,
                                                       @Nullable final String titleId,
                                                       @Nullable final BufferingAnalysis bufferingAnalysis) {
        Preconditions.checkNotNull(contentType, "contentType");

        // All six possible counters in this method sit behind this flag.
        if(mIsBufferingEventPmetReportingEnabled) {
            reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_UNEXPECTED_BUFFER,
                    ImmutableList.of(),
                    contentType);

            reportCounterWithCdnOriginPivots(EnumeratedPlaybackPmetMetrics.PLAYBACK_UNEXPECTED_BUFFER_CDN_ORIGIN,
                    ImmutableList.of(),
                    contentType,
                    cdn, origin);
            reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingCoreMetricsTitleIdPivotEnabled,
                    EnumeratedPlaybackPmetMetrics.PLAYBACK_UNEXPECTED_BUFFER_TITLEID_CDN_ORIGIN,
                    ImmutableList.of(),
                    contentType,
                    cdn,
                    origin,
                    titleId
            );

            // Adds a second set of three counters whose names carry the buffer type after a colon.
            // A null analysis simply skips them.
            if(mIsBufferingAnalysisPmetReportingEnabled && bufferingAnalysis != null) {
                // getBufferType is called once per counter here. Each of the three builders gets
                // its own list of [COLON, buffer type].
                reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_UNEXPECTED_BUFFER_TYPE,
                        ImmutableList.of(Separator.COLON, bufferingAnalysis.getBufferType()),
                        contentType);

                reportCounterWithCdnOriginPivots(EnumeratedPlaybackPmetMetrics.PLAYBACK_UNEXPECTED_BUFFER_CDN_ORIGIN_TYPE,
                        ImmutableList.of(Separator.COLON, bufferingAnalysis.getBufferType()),
                        contentType,
                        cdn, origin);
                reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingCoreMetricsTitleIdPivotEnabled,
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_UNEXPECTED_BUFFER_TITLEID_CDN_ORIGIN_TYPE,
                        ImmutableList.of(Separator.COLON, bufferingAnalysis.getBufferType()),
                        contentType,
                        cdn,
                        origin,
                        titleId
                );
            }
        }
    }

    /**
     * Reports when a fatal error occurs with a given content type pivot
     * as an optional parameter for a more fine-grained insight.
     *
     * @param contentType Content Type Pivot for fatal error event
     * @param cdn The CDN that is being used for currently active playback
     * @param titleId The id of the title being played back
     */
    public void reportPlaybackFatalErrorEvent(@Nonnull final ContentTypePivot contentType,
                                              @Nullable final String cdn,
                                              @Nullable final String origin,
                                              @Nullable final String titleId) {
        Preconditions.checkNotNull(contentType, "contentType");

        // Fatal errors are not behind any flag. The content-type counter is reported on every
        // call, and only the pivot counters depend on configuration.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_FATAL_ERROR,
                ImmutableList.of(),
                contentType);

        reportCounterWithCdnOriginPivots(EnumeratedPlaybackPmetMetrics.PLAYBACK_FATAL_ERROR_CDN_ORIGIN,
                ImmutableList.of(),
                contentType,
                cdn, origin);
        reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingCoreMetricsTitleIdPivotEnabled,
                EnumeratedPlaybackPmetMetrics.PLAYBACK_FATAL_ERROR_TITLEID_CDN_ORIGIN,
                ImmutableList.of(),
                contentType,
                cdn,
                origin,
                titleId
        );
    }

    /**
     * Reports when a fatal error occurs with a given content type pivot.
     *
     * @param contentType Content Type Pivot for fatal error event
     *
     */
    public void reportPlaybackFatalErrorEvent(@Nonnull final ContentTypePivot contentType) {
        // Shorter overload for callers without CDN, origin or title. It emits only the
        // content-type counter, never the pivot counters.
        Preconditions.checkNotNull(contentType, "contentType");

        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_FATAL_ERROR,
                ImmutableList.of(),
                contentType);
    }

    /**
     * Reports when a playback starts from the beginning of the title.
     *
     * @param contentLabel contentLabel
     *
     */
    public final void reportStartFromBeginningEvent(@Nullable final ReportableString contentLabel) {
        // Needs both the flag and a label. A null label silently reports nothing instead of
        // failing.
        if (mIsStartFromBeginningPmetReportingEnabled && contentLabel != null) {
            // The label is the only value parameter, and no name parameters are added.
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_START_FROM_BEGINNING, false)
                    .addValueParameter(contentLabel)
                    .report();
        }
    }

    /**
     * Reports when an Ad is skipped.
     *
     * @param cdn cdn
     * @param contentLabel contentLabel
     *
     */
    public final void reportAdSkipTypeEvent(@Nullable final String cdn,
            @Nullable final ReportableString contentLabel) {
        // Early exit when ad-origin reporting is off, so nothing below runs.
        if (!mIsAdOriginPmetReportingEnabled) {
            return;
        }

        // Two value lists are passed: one holding an OriginPivot built from the cdn argument, the
        // other holding contentLabel.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_AD_SKIP, false)
                .addNameParameters(ImmutableList.of())
                .addListValueParameters(ImmutableList.of(ImmutableList.of(new OriginPivot(cdn)),
                        ImmutableList.of(contentLabel)))
                .report();
    }

    /**
     * Reports when client encounters an ad clip error.
     * The error is reported together with the content type that client is playing.
     *
     * @param contentType Content Type Pivot for the error event
     * @param adClipErrorCode The ad clip error code
     *
     */
    public void reportAdClipErrorEvent(@Nonnull final ContentTypePivot contentType,
                                       @Nonnull final ReportableString adClipErrorCode) {
        // Both checks run before the flag is read, so a null argument throws even when ad error
        // reporting is disabled.
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(adClipErrorCode, "adErrorCode");

        if (mIsAdErrorPmetReportingEnabled) {
            // The metric name gets a colon and the ad clip error code; the content type is the
            // value parameter.
            new ValidatedCounterMetricBuilder(
                    EnumeratedPlaybackPmetMetrics.PLAYBACK_AD_CLIP_ERROR)
                    .addNameParameters(ImmutableList.of(Separator.COLON, adClipErrorCode))
                    .addValueParameter(contentType)
                    .report();
        }
    }

    /**
     * Reports when client encounters an ad break error.
     * The error is reported together with the content type that client is playing.
     *
     * @param contentType Content Type Pivot for the error event
     * @param errorCode The ad break error code
     *
     */
    public void reportAdBreakErrorEvent(@Nonnull final ContentTypePivot contentType,
                                       @Nonnull final ReportableString errorCode) {
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(errorCode, "adErrorCode");

        if (mIsAdErrorPmetReportingEnabled) {
            // Same shape as the ad clip error: the name carries a colon and the break error code,
            // and the value carries the content type.
            new ValidatedCounterMetricBuilder(
                    EnumeratedPlaybackPmetMetrics.PLAYBACK_AD_BREAK_ERROR)
                    .addNameParameters(ImmutableList.of(Separator.COLON, errorCode))
                    .addValueParameter(contentType)
                    .report();
        }
    }

    /**
     * Reports when a subtitle error occurs. The error is reported together with the content type that client is playing.
     *
     * @param contentType The Content Type Pivot for subtitle error event
     * @param errorCode The error code from subtitles
     *
     */
    public void reportSubtitleErrorEvent(@Nonnull final ContentTypePivot contentType,
                                         @Nonnull final ReportableString errorCode) {
        // Only the content type is checked, and it is checked before the flag.
        Preconditions.checkNotNull(contentType, "contentType");

        if (mIsSubtitleErrorPmetReportingEnabled) {
            // The error code is appended to the name after a colon; the content type becomes the
            // value.
            new ValidatedCounterMetricBuilder(
                    EnumeratedPlaybackPmetMetrics.PLAYBACK_SUBTITLE_ERROR)
                    .addNameParameters(ImmutableList.of(Separator.COLON, errorCode))
                    .addValueParameter(contentType)
                    .report();
        }
    }

    /**
     * Reports Subtitle Metric events with a given Metric type, using the VOD content type
     *
     * @param metric Metric
     */
    public void reportSubtitleMetrics(@Nonnull final ReportableString metric) {
        // The null check runs even when the flag is off.
        Preconditions.checkNotNull(metric, "metric");

        if(mIsSubtitleMetricsPmetReportingEnabled) {
            // Delegates with VOD as the content type. The callee checks the same flag again, so
            // the outcome is the same as calling it directly with VOD.
            reportSubtitleMetrics(metric, ContentTypePivot.VOD);
        }
    }

    /**
     * Reports Subtitle Metric events with a given Metric type, and subtitle content type
     *
     * @param metric Metric
     * @param contentType Content type
     */
    public void reportSubtitleMetrics(@Nonnull final ReportableString metric, @Nonnull final ContentTypePivot contentType) {
        Preconditions.checkNotNull(metric, "metric");
        Preconditions.checkNotNull(contentType, "contentType");

        if(mIsSubtitleMetricsPmetReportingEnabled) {
            // Goes through the content-type helper, which applies no further flag. The name
            // becomes the subtitle metric followed by a colon and the metric.
            reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_SUBTITLE_METRICS,
                    ImmutableList.of(Separator.COLON, metric),
                    contentType);
        }
    }

    /**
     * Reports Vod Ad beacon metrics
     *
     * @param metric Metric
     */
    public void reportVODAdBeaconMetrics(@Nonnull final ReportableString metric) {
        Preconditions.checkNotNull(metric, "metric");
        // VOD ad beacon counter. Its name carries a colon and the metric, and it has no value
        // parameters.
        if(mIsVODAdBeaconReportingEnabled) {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.VOD_AD_BEACON_METRICS)
                    .addNameParameters(ImmutableList.of(Separator.COLON, metric))
                    .report();
        }
    }

    public void reportDownloadMetric(@Nonnull final DownloadPmetMetrics metrics) {
        // Downloads counter with the download metric after a colon in the name and no value
        // parameter.
        if(mIsDownloadsMetricsReportingEnabled) {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.DOWNLOADS_METRICS)
                    .addNameParameters(ImmutableList.of(Separator.COLON, metrics))
                    .report();
        }
    }

    /**
     * Reports Card Stitching metric events with a given Metric type
     *
     * @param metric Metric
     */
    public void reportCardStitchingMetrics(@Nonnull final CardStitchingMetrics metric) {
        // Checked before the flag, so null fails even when card stitching reporting is off.
        Preconditions.checkNotNull(metric, "metric");

        if(mIsCardStitchingReportingEnabled) {
            // The card stitching metric is appended to the name after a colon. No value parameters
            // are added.
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.CARD_STITCHING_METRICS)
                    .addNameParameters(ImmutableList.of(Separator.COLON, metric))
                    .report();
        }
    }

    /**
     * Reports Rapid Recap metric events
     *
     * @param metric RapidRecapMetric
     */
    public void reportRapidRecapCounterMetric(@Nonnull final RapidRecapMetrics metric) {
        Preconditions.checkNotNull(metric, "metric");

        // Rapid recap counters share one flag with the slate and timer methods below.
        if(mIsRapidRecapMetricsPmetReportingEnabled) {
            // The metric itself is the value parameter. reportSlateMetric reports to the same
            // RAPID_RECAP_METRICS name.
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.RAPID_RECAP_METRICS, false)
                .addValueParameter(metric)
                .report();
        }
    }

    /**
     * Reports per slate Rapid Recap metrics events
     *
     * @param metric metric to report for
     * @param slateType slate type for which to report for
     */
    public void reportRapidRecapSlateCounterMetric(@Nonnull final SlateMetric metric,
                                                   @Nonnull final ReportableString slateType) {
        // The null checks sit inside the flag check. With the flag off, null arguments pass
        // through without an exception.
        if(mIsRapidRecapMetricsPmetReportingEnabled) {
            Preconditions.checkNotNull(metric, "metric");
            Preconditions.checkNotNull(slateType, "slateType");

            // The slate metric goes into the name after a colon, and the slate type is the value.
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.SLATE_METRICS, false)
                .addNameParameters(ImmutableList.of(Separator.COLON, metric))
                .addValueParameter(slateType)
                .report();
        }
    }

    /**
     * Reports per slate metric timer events
     *
     * @param metric metric to report for
     * @param duration time duration
     * @param slateType slate type for which to report for
     */
    public void reportRapidRecapSlateTimerMetric(@Nonnull final SlateMetric metric,
                                                 final long duration,
                                                 @Nonnull final ReportableString slateType) {
        // As with the slate counter, null checks only run while rapid recap reporting is enabled.
        if (mIsRapidRecapMetricsPmetReportingEnabled) {
            Preconditions.checkNotNull(metric, "metric");
            Preconditions.checkNotNull(duration, "duration");
            Preconditions.checkNotNull(slateType, "slateType");

            // The timer name joins the RAPID_RECAP metric name, the colon separator's reportable
            // string and the metric's string form. The single dimension is "SlateType:" followed
            // by the slate type's reportable string.
            Profiler.reportTimerMetric(
                    new DurationMetric(
                            String.format("%s%s%s",
                                    PlaybackPmetMetric.RAPID_RECAP.getMetricName(),
                                    Separator.COLON.toReportableString(),
                                    metric),
                            ImmutableList.of(String.format("SlateType:%s", slateType.toReportableString())),
                            duration,
                            PlaybackPmetMetric.RAPID_RECAP.getMinervaEventData()));
        }
    }

    /**
     * Reports Rapid Recap metric timer events
     *
     * @param metric metric to report for
     * @param duration time duration
     */
    public void reportRapidRecapTimerMetric(@Nonnull final MetricParameter metric,
                                            final long duration) {
        if (mIsRapidRecapMetricsPmetReportingEnabled) {
            Preconditions.checkNotNull(metric, "metric");

            // Keeps the plain RAPID_RECAP name and puts the metric's reportable string in the
            // single dimension, unlike the slate variant, which puts the metric in the name.
            Profiler.reportTimerMetric(
                    new DurationMetric(
                            PlaybackPmetMetric.RAPID_RECAP.getMetricName(),
                            ImmutableList.of(metric.toReportableString()),
                            duration,
                            PlaybackPmetMetric.RAPID_RECAP.getMinervaEventData()));
        }
    }

    /**
     * Reports Server Inserted Stream metric events.
     *
     * @param serverInsertedStreamMetrics ServerInsertedStreamMetrics
     */
    public void reportServerInsertedStreamMetrics(@Nonnull final ServerInsertedStreamPmetMetrics serverInsertedStreamMetrics) {
        Preconditions.checkNotNull(serverInsertedStreamMetrics, "metric");

        // Not behind any flag: every call reports one counter whose value is the stream metric.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_SERVER_INSERTED_STREAM_METRICS, false)
            .addValueParameter(serverInsertedStreamMetrics)
            .report();
    }

    /*
     * Reports the active presentation type
     */
    public void reportPresentationMetrics(@Nonnull final PresentationMetrics presentationType) {
        Preconditions.checkNotNull(presentationType, "metric");

        // Also unconditional. The presentation type is the only value parameter.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_PRESENTATION_TYPE_METRICS, false)
            .addValueParameter(presentationType)
            .report();
    }

    /**
     * Reports Fragment URL Resolution Errors.
     *
     * @param metric FragmentUrlResolutionError
     */
    public void reportFragmentURLResolutionErrorMetrics(@Nonnull final ReportableString metric) {
        Preconditions.checkNotNull(metric, "metric");

        // Fragment URL resolution errors put the error after a colon in the name. No value
        // parameters are added.
        if(mIsFragmentURLResolutionErrorsPmetReportingEnabled) {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_FRAGMENT_URL_RESOLUTION_ERROR)
                    .addNameParameters(ImmutableList.of(Separator.COLON, metric))
                    .report();
        }
    }

    /**
     * Reports when client encounters a CRSM error.
     * The error is reported together with the content type that client is playing.
     *
     * @param errorCode The errorCode
     * @param contentType Content Type Pivot for the error event
     */
    public void reportPlaybackCRSMErrorEvent(@Nonnull final MediaErrorCode errorCode,
                                             @Nonnull final ContentTypePivot contentType) {
        Preconditions.checkNotNull(errorCode, "errorCode");
        Preconditions.checkNotNull(contentType, "contentType");

        // CRSM errors are always reported, with no flag. The error code goes into the name after a
        // colon, and the content type becomes the value.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_CRSM_ERROR_CODE,
                ImmutableList.of(Separator.COLON, errorCode),
                contentType);
    }

    /**
     * Reports when client encounters a AVSM error.
     * The error is reported together with the content type that client is playing.
     *
     * @param errorCode The errorCode
     * @param contentType Content Type Pivot for the error event
     */
    public void reportPlaybackAVSMErrorEvent(@Nonnull final MediaErrorCode errorCode,
                                             @Nonnull final ContentTypePivot contentType) {
        Preconditions.checkNotNull(errorCode, "errorCode");
        Preconditions.checkNotNull(contentType, "contentType");

        // Same shape as the CRSM report, but counted under the AVSM error metric.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_AVSM_ERROR_CODE,
                ImmutableList.of(Separator.COLON, errorCode),
                contentType);
    }

    /**
     * Reports the hardware acceleration toggled state and the captured error code.
     *
     * @param newState The newState Pivot
     * @param errorCode The errorCode
     */
    public void reportPlaybackHardwareAccelerationToggled(@Nonnull final HardwareAccelerationState newState,
                                                          @Nonnull final MediaInternalErrorCode errorCode) {
        Preconditions.checkNotNull(newState, "newState");
        Preconditions.checkNotNull(errorCode, "errorCode");

        // The new state is turned into a reportable string with the enum's static helper and
        // appended to the name. The internal error code is the value.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_HARDWARE_ACCELERATION, false)
                .addNameParameters(ImmutableList.of(Separator.COLON, HardwareAccelerationState.toReportableString(newState)))
                .addValueParameter(errorCode)
                .report();
    }

    /**
     * Reports the upscaler toggled state and the captured error code
     *
     * @param newState The newState Pivot
     * @param errorCode The errorCode
     */
    public void reportPlaybackUpscalerToggled(@Nonnull final UpscalerToggleState newState,
                                              @Nonnull final MediaInternalErrorCode errorCode) {
        Preconditions.checkNotNull(newState, "newState");
        Preconditions.checkNotNull(errorCode, "errorCode");

        // Mirrors the hardware acceleration report for the upscaler toggle: the state goes in the
        // name and the error code in the value.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_UPSCALER_TOGGLE, false)
                .addNameParameters(ImmutableList.of(Separator.COLON, UpscalerToggleState.toReportableString(newState)))
                .addValueParameter(errorCode)
                .report();
    }

    /**
     * Reports MediaCodec availability for a specific codec. If the caller has access to a relevant exception, use the
     * other method overload to report it accordingly.
     *
     * @param codec The name of MediaCodec being reported on
     * @param availabilityCode The result of checking MediaCodec availability
     */
    public void reportMediaCodecAvailability(@Nonnull final String codec,
                                             @Nonnull final MediaCodecAvailabilityCode availabilityCode) {
        // Convenience overload that forwards a null exception to the three-argument form.
        reportMediaCodecAvailability(codec, availabilityCode, null);
    }

    /**
     * Reports MediaCodec availability for a specific codec.
     *
     * @param codec The name of MediaCodec being reported on
     * @param availabilityCode The result of checking MediaCodec availability
     * @param exception An optional relevant exception - recommended if caller has access
     */
    public void reportMediaCodecAvailability(@Nonnull final String codec,
                                             @Nonnull final MediaCodecAvailabilityCode availabilityCode,
                                             @Nullable final Exception exception) {
        Preconditions.checkNotNull(codec, "codec");
        Preconditions.checkNotNull(availabilityCode, "availabilityCode");

        // Codec name, availability code and optional exception are combined into one
        // MediaCodecAvailabilityPivot, passed as the single value parameter.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.MEDIACODEC_AVAILABILITY, false)
                .addValueParameter(new MediaCodecAvailabilityPivot(codec, availabilityCode, exception))
                .report();
    }

    /**
     * Reports availability of a specific renderer scheme
     * @param rendererScheme the renderer scheme
     * @param rendererSchemeStatus availability status of the renderer scheme
     */
    public void reportRendererSchemeAvailabilityStatus(@Nonnull final String rendererScheme,
                                                       @Nonnull final AvailabilityStatus rendererSchemeStatus) {
        Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        Preconditions.checkNotNull(rendererSchemeStatus, "availabilityStatus");

        // Uses the list form of value parameters with a one-element list holding a
        // RendererSchemeAvailabilityPivot.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_RENDERER_SCHEME_AVAILABILITY, false)
                .addValueParameters(ImmutableList.of(new RendererSchemeAvailabilityPivot(rendererScheme, rendererSchemeStatus)))
                .report();
    }

    /**
     * Reports when client encounters a VDSM client error.
     * The error is reported together with the content type that client is playing.
     *
     * @param errorCode
     * @param contentType
     */
    public void reportPlaybackVDSMErrorEvent(@Nonnull final MediaErrorCode errorCode,
                                             @Nonnull final ContentTypePivot contentType) {
        Preconditions.checkNotNull(errorCode, "errorCode");
        Preconditions.checkNotNull(contentType, "contentType");

        // MediaErrorCode overload: counted under PLAYBACK_VDSM_ERROR_CODE. The ReportableString
        // overload below counts under PLAYBACK_VDSM_ERROR instead.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_VDSM_ERROR_CODE,
                ImmutableList.of(Separator.COLON, errorCode),
                contentType);
    }

    /**
     * Reports when client encounters a vdsm error.
     * The error is reported together with the content type that client is playing.
     *
     * @param errorCode the reportable error code
     * @param contentType
     */
    public void reportPlaybackVDSMErrorEvent(@Nonnull final ReportableString errorCode,
                                             @Nonnull final ContentTypePivot contentType) {
        Preconditions.checkNotNull(errorCode, "errorCode");
        Preconditions.checkNotNull(contentType, "contentType");

        // ReportableString overload of the VDSM error, with the same name-then-value layout as the
        // overload above.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_VDSM_ERROR,
                ImmutableList.of(Separator.COLON, errorCode),
                contentType);
    }

    /**
     * Reports when a live playback rejects a stale manifest. A negative age is reported as an older manifest,
     * otherwise as the same manifest.
     *
     * @param manifestAge Age of the manifest relative the previously downloaded one.
     * @param cdn
     * @param titleId
     */
    public void reportLivePlaybackStaleManifestErrorEvent(final long manifestAge,
                                                          @Nullable final String cdn,
                                                          @Nullable final String origin,
                                                          @Nullable final String titleId) {
        // Content type is fixed to LIVE. A negative age counts as an old manifest; zero or
        // positive counts as the same manifest. For example, -5 goes to the old-manifest metric
        // and 0 to the same-manifest one.
        reportCounterWithContentTypePivot(manifestAge < 0 ? EnumeratedPlaybackPmetMetrics.PLAYBACK_STALE_OLD_MANIFEST :
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_STALE_SAME_MANIFEST,
                ImmutableList.of(),
                ContentTypePivot.LIVE);

        // Because the content is LIVE, this CDN/origin counter depends only on the master CDN
        // origin pivot flag.
        reportCounterWithCdnOriginPivots(manifestAge < 0 ?
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_STALE_OLD_MANIFEST_CDN_ORIGIN :
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_STALE_SAME_MANIFEST_CDN_ORIGIN,
                ImmutableList.of(),
                ContentTypePivot.LIVE,
                cdn, origin);

        // Uses the secondary title-id flag, and applies the same age test to choose the old or
        // same variant.
        reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled,
                manifestAge < 0 ?
                        EnumeratedPlaybackPmetMetrics.PLAYBACK_STALE_OLD_MANIFEST_TITLEID_CDN_ORIGIN
                        : EnumeratedPlaybackPmetMetrics.PLAYBACK_STALE_SAME_MANIFEST_TITLEID_CDN_ORIGIN,
                ImmutableList.of(),
                ContentTypePivot.LIVE,
                cdn,
                origin,
                titleId
        );
    }

    /**
     * Reports a slow manifest event for live playback.
     *
     * @param cdn
     * @param titleId
     */
    public void reportLivePlaybackSlowManifestEvent(@Nullable final String cdn,
                                                    @Nullable final String origin,
                                                    @Nullable final String titleId) {
        // Slow manifest events are always LIVE and carry no name parameter. Only the pivot
        // counters depend on flags.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_SLOW_MANIFEST,
                ImmutableList.of(),
                ContentTypePivot.LIVE);

        reportCounterWithCdnOriginPivots(EnumeratedPlaybackPmetMetrics.PLAYBACK_SLOW_MANIFEST_CDN_ORIGIN,
                ImmutableList.of(),
                ContentTypePivot.LIVE,
                cdn, origin);

        // Title-id counter under the secondary flag, reported only for allowlisted titles.
        reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled,
                EnumeratedPlaybackPmetMetrics.PLAYBACK_SLOW_MANIFEST_TITLEID_CDN_ORIGIN,
                ImmutableList.of(),
                ContentTypePivot.LIVE,
                cdn,
                origin,
                titleId
        );
    }

    /**
     * Reports the quality of a live fragment. The resolution band is added to the name.
     *
     * @param videoResolution
     * @param cdn
     * @param origin
     * @param titleId
     */
    public void reportLivePlaybackFragmentQuality(@Nonnull final VideoResolution.ResolutionBand videoResolution,
                                                  @Nullable final String cdn,
                                                  @Nullable final String origin,
                                                  @Nullable final String titleId) {
        Preconditions.checkNotNull(videoResolution, "videoResolution");

        // The resolution band follows a colon in the name of all three counters, so each band is
        // counted separately.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_FRAGMENT_QUALITY,
                ImmutableList.of(Separator.COLON, videoResolution),
                ContentTypePivot.LIVE);

        reportCounterWithCdnOriginPivots(EnumeratedPlaybackPmetMetrics.PLAYBACK_FRAGMENT_QUALITY_CDN_ORIGIN,
                ImmutableList.of(Separator.COLON, videoResolution),
                ContentTypePivot.LIVE,
                cdn, origin);

        // Title-id variant of fragment quality, under the secondary flag.
        reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled,
                EnumeratedPlaybackPmetMetrics.PLAYBACK_FRAGMENT_QUALITY_TITLEID_CDN_ORIGIN,
                ImmutableList.of(Separator.COLON, videoResolution),
                ContentTypePivot.LIVE,
                cdn,
                origin,
                titleId
        );
    }

    /**
     * Reports a player restart event
     *
     * @param restartType
     * @param contentType
     * @param cdn
     * @param titleId
     */
    public void reportPlayerRestartEvent(@Nonnull final ReportableString restartType,
                                         @Nonnull final ContentTypePivot contentType,
                                         @Nullable final String cdn,
                                         @Nullable final String origin,
                                         @Nullable final String titleId) {
        Preconditions.checkNotNull(restartType, "restartType");
        Preconditions.checkNotNull(contentType, "contentType");

        // The restart type follows a colon in the names. Unlike the live-only methods, the
        // caller's content type is used, so the pivot counters below fire only for LIVE, or VOD
        // with VOD pivots on.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.PLAYBACK_PLAYER_RESTART,
                ImmutableList.of(Separator.COLON, restartType),
                contentType);

        reportCounterWithCdnOriginPivots(EnumeratedPlaybackPmetMetrics.PLAYBACK_PLAYER_RESTART_CDN_ORIGIN,
                ImmutableList.of(Separator.COLON, restartType),
                contentType,
                cdn, origin);
        // Title-id counter for restarts, under the secondary flag. It still needs LIVE content and
        // an allowlisted title.
        reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled,
                EnumeratedPlaybackPmetMetrics.PLAYBACK_PLAYER_RESTART_TITLEID_CDN_ORIGIN,
                ImmutableList.of(Separator.COLON, restartType),
                contentType,
                cdn,
                origin,
                titleId
        );
    }

    /**
     * Reports content type pivot with a mandatory metric name variable
     *
     * @param metrics PMET Metric for counter without a metric name variable, nonnull
     * @param requiredNameParameters Mandatory metric name variable, nonnull
     * @param contentType (Live, VOD, ...), nonnull
     */
    private void reportCounterWithContentTypePivot(@Nonnull final EnumeratedPlaybackPmetMetrics metrics,
                                                   @Nonnull final ImmutableList<MetricParameter> requiredNameParameters,
                                                   @Nonnull final ContentTypePivot contentType) {
        // No flag is checked here, so callers decide whether to invoke it. Every call that passes
        // the checks reports exactly one counter.
        Preconditions.checkNotNull(metrics, "metric");
        Preconditions.checkNotNull(requiredNameParameters, "requiredNameParameters");
        Preconditions.checkNotNull(contentType, "contentType");

        // Name parameters are added as given, for example [COLON, errorCode], or none for an empty
        // list. The content type is always the sole value parameter.
        new ValidatedCounterMetricBuilder(metrics)
                .addNameParameters(requiredNameParameters)
                .addValueParameter(contentType)
                .report();
    }

    /**
     * Reports CDN and origin pivots with a mandatory metric name variable if CDN origin pivots are enabled
     *
     * @param metrics PMET Metric for counter without a metric name variable, nonnull
     * @param requiredNameParameters Mandatory metric name variable, nonnull
     * @param contentType (Live, VOD, ...), nonnull
     * @param cdn CDN, nullable
     */
    private void reportCounterWithCdnOriginPivots(@Nonnull final EnumeratedPlaybackPmetMetrics metrics,
                                                  @Nonnull final ImmutableList<MetricParameter> requiredNameParameters,
                                                  @Nonnull final ContentTypePivot contentType,
                                                  @Nullable String cdn,
                                                  @Nullable String origin) {
        Preconditions.checkNotNull(metrics, "metric");
        Preconditions.checkNotNull(requiredNameParameters, "requiredNameParameters");
        Preconditions.checkNotNull(contentType, "contentType");

        // Worked cases: with the master flag off, nothing is reported. With it on, LIVE is
        // reported, VOD is reported only when the VOD flag is on, and any other content type is
        // dropped.
        if (!mIsPmetReportingCdnOriginPivotsEnabled ||
                (contentType != ContentTypePivot.LIVE && !(mIsPmetReportingVodOriginPivotsEnabled && contentType == ContentTypePivot.VOD))) {
            // CDN pivots enabled for LIVE by default. VOD if flag enabled.
            return;
        }

        // The content type is not part of this counter. Its two value lists hold one CdnPivot and
        // one OriginPivot, built from the possibly-null cdn and origin strings.
        new ValidatedCounterMetricBuilder(metrics, false)
                .addNameParameters(requiredNameParameters)
                .addListValueParameters(ImmutableList.of(
                    ImmutableList.of(new CdnPivot(cdn)),
                    ImmutableList.of(new OriginPivot(origin))))
                .report();
    }

    /**
     * Reports title id<-->cdn<-->origin pivots with a mandatory metric name variable if param enabled is set to true
     *
     * @param metrics PMET Metric for counter without a metric name variable, nonnull
     * @param requiredNameParameters Mandatory metric name variable, nonnull
     * @param contentType (Live, VOD, ...), nonnull
     * @param cdn CDN, nullable
     * @param titleId title id, nullable
     */
    private void reportCounterWithTitleIdCdnOriginPivots(boolean enabled,
                                                         @Nonnull final EnumeratedPlaybackPmetMetrics metrics,
                                                         @Nonnull final ImmutableList<MetricParameter> requiredNameParameters,
                                                         @Nonnull final ContentTypePivot contentType,
                                                         @Nullable String cdn,
                                                         @Nullable String origin,
                                                         @Nullable String titleId) {
        Preconditions.checkNotNull(metrics, "metric");
        Preconditions.checkNotNull(requiredNameParameters, "requiredNameParameters");
        Preconditions.checkNotNull(contentType, "contentType");

        // All five conditions must hold to report: master CDN origin flag on, caller's flag on,
        // LIVE content, non-null titleId, and titleId in the allowlist. The null test comes first,
        // so contains is never asked about null.
        if (!mIsPmetReportingCdnOriginPivotsEnabled ||
                !enabled ||
                contentType != ContentTypePivot.LIVE ||
                titleId == null ||
                !mTitleIdPivotsAllowlist.contains(titleId)) {
            // Title id pivots are reported for allowlisted LIVE titles only.
            return;
        }

        // Copies the caller's name parameters, since ImmutableList cannot be appended to in place.
        final ImmutableList.Builder<MetricParameter> builder = ImmutableList.builder();
        for (MetricParameter parameter : requiredNameParameters) {
            builder.add(parameter);
        }
        // The title pivot goes last. For example, [COLON, bufferType] becomes [COLON, bufferType,
        // TitleIdPivot], and an empty list becomes [TitleIdPivot].
        builder.add(new TitleIdPivot(titleId, mTitleIdPivotsAllowlist));
        final ImmutableList<MetricParameter> requiredNameParametersWithTitleId = builder.build();

        // Unlike the CDN/origin helper, the content type is kept here as a third value list, ahead
        // of the CDN and origin lists.
        new ValidatedCounterMetricBuilder(metrics, false)
                .addNameParameters(requiredNameParametersWithTitleId)
                .addListValueParameters(ImmutableList.of(
                        ImmutableList.of(contentType),
                        ImmutableList.of(new CdnPivot(cdn)),
                        ImmutableList.of(new OriginPivot(origin))))
                .report();
    }

    /**
     *
     * @param metric metric to be reported
     * @param suffix optional suffix appended to the metric name
     * @param duration
     * @param contentTypePivot
     */
    public void reportTimerMetric(@Nonnull final PlaybackPmetMetric metric,
                                  @Nullable final String suffix,
                                  final long duration,
                                  @Nonnull final ContentTypePivot contentTypePivot,
                                  @Nullable final String cdn,
                                  @Nullable final String origin,
                                  @Nullable final String titleId) {
        Preconditions.checkNotNull(metric, "metric");
        Preconditions.checkNotNull(contentTypePivot, "contentType");

        // The first timer is always reported. Its name is the metric name plus ":" and the suffix,
        // or unchanged for a null suffix; for example "Start" gives name + ":Start". Its
        // dimensions are "Counter" and "ContentType:" followed by the pivot's string form.
        Profiler.reportTimerMetric(new DurationMetric(
                String.format(Locale.US,"%s%s",
                        metric.getMetricName(),
                        suffix != null ? String.format(Locale.US,":%s", suffix) : EMPTY_STRING),
                ImmutableList.of("Counter", String.format(Locale.US, "%s%s", "ContentType:", contentTypePivot)),
                duration,
                metric.getMinervaEventData()));

        // The second timer has the same name with CDN and origin dimensions. It is limited to LIVE
        // when the master pivot flag is on; the VOD pivot flag is not consulted here.
        if(mIsPmetReportingCdnOriginPivotsEnabled && contentTypePivot == ContentTypePivot.LIVE) {
            Profiler.reportTimerMetric(new DurationMetric(
                    String.format(Locale.US,"%s%s",
                            metric.getMetricName(),
                            suffix != null ? String.format(Locale.US,":%s", suffix) : EMPTY_STRING),
                    ImmutableList.of(
                            String.format(Locale.US, "%s%s", "CDN:", new CdnPivot(cdn).toReportableString()),
                            String.format(Locale.US, "%s%s", "Origin:", new OriginPivot(origin).toReportableString())
                    ),
                    duration,
                    metric.getMinervaEventData()));

            // Nested under the LIVE check, so the title-id timer also needs the master flag and
            // LIVE content, plus the secondary title flag and an allowlisted title.
            if (mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled && titleId != null && mTitleIdPivotsAllowlist.contains(titleId)) {
                // The TitleIdPivot's reportable string is appended directly after the name and
                // suffix by the three-%s format, with no separator added here. The dimensions are
                // the content type's reportable string, then CDN and Origin.
                Profiler.reportTimerMetric(new DurationMetric(
                        String.format(Locale.US,"%s%s%s",
                                metric.getMetricName(),
                                suffix != null ? String.format(Locale.US,":%s", suffix) : EMPTY_STRING,
                                new TitleIdPivot(titleId, mTitleIdPivotsAllowlist).toReportableString()),
                        ImmutableList.of(
                                contentTypePivot.toReportableString(),
                                String.format(Locale.US, "%s%s", "CDN:", new CdnPivot(cdn).toReportableString()),
                                String.format(Locale.US, "%s%s", "Origin:", new OriginPivot(origin).toReportableString())
                        ),
                        duration,
                        metric.getMinervaEventData()));
            }
        }
    }

    /**
     * Reports the count with playback voice controls as value parameters
     * @param playbackVoiceControls a pivot with a subset of attributes relevant to a playback related
     *                              voice action
     */
    public void reportPlaybackVoiceControlEvent(@Nonnull final PlaybackVoiceControls playbackVoiceControls) {
        Preconditions.checkNotNull(playbackVoiceControls, "playbackVoiceControls");
        // Not behind any flag: the voice control pivot is the single value parameter.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_VOICE_CONTROL, false)
            .addValueParameter(playbackVoiceControls)
            .report();
    }

    public void reportInPlaybackRatingEvent(@Nonnull InPlaybackRatingMetrics inPlaybackRatingMetrics) {
        Preconditions.checkNotNull(inPlaybackRatingMetrics, "metrics");
        // In-playback rating counters are unconditional as well, with the rating metrics as the
        // value.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_RATING, false)
                .addValueParameter(inPlaybackRatingMetrics)
                .report();
    }

    public void reportImageDownloaderCounterMetric(@Nonnull final LiveTrickplayMetrics.ImageDownloaderCounterMetrics imageDownloaderCounterMetrics, @Nonnull final String imageDownloaderStrategy, final long incrementValue) {
        Preconditions.checkNotNull(imageDownloaderCounterMetrics, "imageDownloaderCounterMetrics");
        Preconditions.checkNotNull(imageDownloaderStrategy, "imageDownloaderStrategy");
        // Exact, case-sensitive match. Any other strategy string, including "multipass", is
        // counted under the serial metric.
        if (imageDownloaderStrategy.equals("MULTIPASS")) {
            // setIncrementValue lets one call add incrementValue to the counter instead of a
            // single increment.
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.IMAGE_DOWNLOADER_MULTIPASS, false)
                    .addValueParameter(imageDownloaderCounterMetrics)
                    .setIncrementValue(incrementValue)
                    .report();
        } else {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.IMAGE_DOWNLOADER_SERIAL, false)
                    .addValueParameter(imageDownloaderCounterMetrics)
                    .setIncrementValue(incrementValue)
                    .report();
        }
    }

    public void reportImageDownloaderTimerMetric(@Nonnull final LiveTrickplayMetrics.ImageDownloaderTimerMetrics imageDownloaderTimerMetrics, @Nonnull final String imageDownloaderStrategy, final long duration) {
        Preconditions.checkNotNull(imageDownloaderTimerMetrics, "imageDownloaderTimerMetrics");
        Preconditions.checkNotNull(imageDownloaderStrategy, "imageDownloaderStrategy");
        // The single dimension joins the strategy and the metric, as "<strategy>:<metric>".
        Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.IMAGE_DOWNLOADER.getMetricName(),
                ImmutableList.of(String.format(Locale.US, "%s:%s", imageDownloaderStrategy, imageDownloaderTimerMetrics.toReportableString())),
                duration,
                PlaybackPmetMetric.IMAGE_DOWNLOADER.getMinervaEventData()));
    }

    public void reportLiveTrickplayTimerMetric(@Nonnull final LiveTrickplayMetrics.LiveTrickplayTimerMetrics liveTrickplayTimerMetrics, @Nonnull final String trickPlayEventType, final long duration) {
        Preconditions.checkNotNull(liveTrickplayTimerMetrics, "liveTrickplayTimerMetrics");
        Preconditions.checkNotNull(trickPlayEventType, "trickplayEventType");
        // Same layout as the image downloader timer: one dimension of "<event type>:<metric>"
        // under the live trickplay name.
        Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.LIVE_TRICKPLAY.getMetricName(),
                ImmutableList.of(String.format(Locale.US, "%s:%s", trickPlayEventType, liveTrickplayTimerMetrics.toReportableString())),
                duration,
                PlaybackPmetMetric.LIVE_TRICKPLAY.getMinervaEventData()));
    }

    public void reportCacheOperationTimerMetric(@Nonnull final WhisperCacheMetrics.CacheOperation metrics, final long duration) {
        Preconditions.checkNotNull(metrics, "cacheOperationTimerMetric");
        // Each of the three cache timers has its own flag, and the null check runs before the
        // flag.
        if(mIsCacheOperationPmetReportingEnabled) {
            Profiler.reportTimerMetric(new DurationMetric(
                    PlaybackPmetMetric.CACHE_OPERATION.getMetricName(),
                    ImmutableList.of(metrics.toReportableString()),
                    duration,
                    PlaybackPmetMetric.CACHE_OPERATION.getMinervaEventData()));
        }
    }

    public void reportCacheStatusTimerMetric(@Nonnull final WhisperCacheMetrics.CacheStatus metrics, final long duration) {
        Preconditions.checkNotNull(metrics, "cacheStatusTimerMetric");
        if(mIsCacheStatusPmetReportingEnabled) {
            Profiler.reportTimerMetric(new DurationMetric(
                    PlaybackPmetMetric.CACHE_STATUS.getMetricName(),
                    ImmutableList.of(metrics.toReportableString()),
                    duration,
                    PlaybackPmetMetric.CACHE_STATUS.getMinervaEventData()));
        }
    }

    public void reportCacheEvictionTimerMetric(@Nonnull final WhisperCacheMetrics.CacheEviction metrics, final long duration) {
        Preconditions.checkNotNull(metrics, "evictionReason");
        if (mIsCacheEvictionPmetReportingEnabled) {
            Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.CACHE_EVICTION.getMetricName(),
                ImmutableList.of(metrics.toReportableString()),
                duration,
                PlaybackPmetMetric.CACHE_EVICTION.getMinervaEventData()));
        }
    }

    public void reportTotalDroppedFramesMetric(final int totalDroppedFramesDuringPlayback, final int totalSkippedFramesDuringPlayback,
            @Nonnull final String rendererScheme, @Nonnull final String drmScheme, @Nullable final UpscalerStatistics upscalerStatistics) {
        Preconditions.checkNotNull(rendererScheme, "rendererScheme");
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        // Shared dimensions for both frame timers. For example, renderer "A", DRM "B" and no
        // upscaler statistics give ["Counter", "RendererDrm:A_B", "Upscaler:OFF"].
        ImmutableList.Builder<String> builder = new ImmutableList.Builder<String>()
            .add("Counter")
            .add(String.format(Locale.US, "%s%s_%s", "RendererDrm:", rendererScheme, drmScheme))
            .add(String.format(Locale.US, "%s%s", "Upscaler:", upscalerStatistics != null ? "ON" : "OFF"));
        // UpscalerPath is added only when statistics exist and report a last-rendered device type.
        // Otherwise the list stays at three entries.
        if (upscalerStatistics != null) {
            String lastRenderedDeviceType = upscalerStatistics.getLastRenderedDeviceType();
            if (lastRenderedDeviceType != null) {
                builder.add(String.format(Locale.US, "%s%s", "UpscalerPath:", lastRenderedDeviceType));
            }
        }
        // The dropped-frame count is passed as the timer's duration, widened from int to long, so
        // the value is recorded as a count of frames.
        Profiler.reportTimerMetric(new DurationMetric(
            PlaybackPmetMetric.TOTAL_DROPPED_FRAMES.getMetricName(),
            builder.build(),
            totalDroppedFramesDuringPlayback,
            PlaybackPmetMetric.TOTAL_DROPPED_FRAMES.getMinervaEventData()));
        // ImmutableList.Builder may be built more than once, so the skipped-frame timer gets an
        // equal dimension list to the dropped-frame one.
        Profiler.reportTimerMetric(new DurationMetric(
            PlaybackPmetMetric.TOTAL_SKIPPED_FRAMES.getMetricName(),
            builder.build(),
            totalSkippedFramesDuringPlayback,
            PlaybackPmetMetric.TOTAL_SKIPPED_FRAMES.getMinervaEventData()));
    }

    public void reportContentStoreTypeMetric(@Nonnull final ContentTypePivot contentType, @Nonnull final ContentStoreType storeType) {
        Preconditions.checkNotNull(contentType, "contentType");
        Preconditions.checkNotNull(storeType, "storeType");
        // Not behind any flag: the store type follows a colon in the name, and the content type is
        // the value.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_CONTENT_STORE)
            .addNameParameters(ImmutableList.of(Separator.COLON, storeType))
            .addValueParameter(contentType)
            .report();
    }

    public void reportTtffTracesTimerMetric(@Nonnull final LifecycleProfilerMetrics metrics, final long duration) {
        // Uses the generic TTFF_TRACE name with no content-type split.
        // reportTtffTracesTimerMetricByContentType chooses a per-type name instead.
        Profiler.reportTimerMetric(new DurationMetric(
            PlaybackPmetMetric.TTFF_TRACE.getMetricName(),
            ImmutableList.of(metrics.toReportableString()),
            duration,
            PlaybackPmetMetric.TTFF_TRACE.getMinervaEventData()));
    }

    /**
     * Reports any playback metric logged in the lifecycle profiler to the PMET system based on a content type.
     */
    public void reportTtffTracesTimerMetricByContentType(@Nonnull final LifecycleProfilerMetrics metrics, final long duration, @Nonnull final ContentTypePivot contentTypePivot) {
        Preconditions.checkNotNull(contentTypePivot, "contentTypePivot");

        final String ttffMetricName;
        // LIVE and RECAP have their own names, and every other pivot falls through to the VOD
        // name. For example, RECAP reports under RECAP_TTFF_TRACE.
        switch (contentTypePivot) {
            case LIVE:
                ttffMetricName = PlaybackPmetMetric.LIVE_TTFF_TRACE.getMetricName();
                break;
            case RECAP:
                ttffMetricName = PlaybackPmetMetric.RECAP_TTFF_TRACE.getMetricName();
                break;
            default:
                ttffMetricName = PlaybackPmetMetric.VOD_TTFF_TRACE.getMetricName();
                break;
        }

        // Only the name varies by content type. The event data always comes from TTFF_TRACE.
        Profiler.reportTimerMetric(new DurationMetric(
            ttffMetricName,
            ImmutableList.of(metrics.toReportableString()),
            duration,
            PlaybackPmetMetric.TTFF_TRACE.getMinervaEventData()));
    }

    /**
     * Increments the heartbeat counter metric, and the total skipped counter if a value is given
     * @param bookmarkType bookmark type, nonnull
     * @param tokenStatus token status, nonnull
     */
    public void reportHeartbeatWithSessionToken(@Nonnull SessionTokenHeartbeatMetrics.BookmarkType bookmarkType,
                                                @Nonnull SessionTokenHeartbeatMetrics.TokenStatus tokenStatus,
                                                @Nullable final Long totalSkippedIncrementValue) {
        // The heartbeat counter is reported on every call, with the bookmark type in the name and
        // the token status as the value.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_SESSION_TOKEN_HEARTBEAT_COUNTER, false)
                .addNameParameters(ImmutableList.of(Separator.COLON, bookmarkType))
                .addValueParameter(tokenStatus)
                .report();
        // A null value reports only the heartbeat. A value such as 3L also adds 3 to the
        // total-skipped counter, which uses the same name and value parameters.
        if (totalSkippedIncrementValue != null) {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.PLAYBACK_SESSION_TOKEN_HEARTBEAT_TOTAL_SKIPPED, false)
                    .addNameParameters(ImmutableList.of(Separator.COLON, bookmarkType))
                    .addValueParameter(tokenStatus)
                    .setIncrementValue(totalSkippedIncrementValue)
                    .report();
        }
    }

    /**
     * Helper method to report memory utilization events
     */
    public void reportMemoryUtilizationEvents(@Nonnull final ContentTypePivot contentType) {
        Preconditions.checkNotNull(contentType, "contentType");

        // Report Native Heap Metrics
        final int totalNativeHeapBytes = mDeviceResources.getNativeHeapMaxSizeInBytes();
        // A max size of zero or below skips all native heap metrics. This also keeps the
        // percentage below from dividing by zero.
        if (totalNativeHeapBytes > 0) {
            // Used size is read only after a positive max. A non-positive used size is not
            // reported on its own, but still flows into the percentage.
            final int usedNativeHeapBytes = mDeviceResources.getNativeHeapUsedSizeInBytes();
            //  Report used native heap size
            if (usedNativeHeapBytes > 0) {
                // Heap sizes are reported through timer metrics, with the size in megabytes from
                // DataUnit cast to long as the duration.
                Profiler.reportTimerMetric(new DurationMetric(
                    PlaybackPmetMetric.NATIVE_HEAP_USED.getMetricName(),
                    ImmutableList.of("Counter", String.format(Locale.US, "%s%s", "ContentType:", contentType)),
                    (long) DataUnit.BYTES.toMegaBytes(usedNativeHeapBytes),
                    PlaybackPmetMetric.NATIVE_HEAP_USED.getMinervaEventData()));
            }
            //  Report total native heap size
            Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.NATIVE_HEAP_ALLOCATED.getMetricName(),
                ImmutableList.of("Counter", String.format(Locale.US, "%s%s", "ContentType:", contentType)),
                (long) DataUnit.BYTES.toMegaBytes(totalNativeHeapBytes),
                PlaybackPmetMetric.NATIVE_HEAP_ALLOCATED.getMinervaEventData()));
            //  Report Percent Native Heap Used
            final long usedNativeHeapPercent = (long) ((usedNativeHeapBytes / (totalNativeHeapBytes * 1.0)) * 100);
            // The 1.0 multiplication forces floating-point division, which int division would
            // truncate to 0. For example, 50,000,000 used of 200,000,000 gives 25. Results below
            // 1% truncate to 0 and are skipped.
            if (usedNativeHeapPercent > 0) {
                Profiler.reportTimerMetric(new DurationMetric(
                    PlaybackPmetMetric.PERCENT_NATIVE_HEAP_USED.getMetricName(),
                    ImmutableList.of("Counter", String.format(Locale.US, "%s%s", "ContentType:", contentType)),
                    usedNativeHeapPercent,
                    PlaybackPmetMetric.PERCENT_NATIVE_HEAP_USED.getMinervaEventData()));
            }
        }

        // Report Java Heap Metrics
        final long totalJavaHeapBytes = mRuntime.totalMemory();
        // totalMemory is the heap the JVM currently holds and freeMemory the unused part of it.
        // For example, 64,000,000 total and 16,000,000 free gives 48,000,000 used.
        final long usedJavaHeapBytes = totalJavaHeapBytes - mRuntime.freeMemory();
        // The Java heap used and allocated timers are checked separately, and neither depends on
        // the native heap branch above.
        if (usedJavaHeapBytes > 0) {
            // Report used Java heap size
            Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.JAVA_HEAP_USED.getMetricName(),
                ImmutableList.of("Counter", String.format(Locale.US, "%s%s", "ContentType:", contentType)),
                (long) DataUnit.BYTES.toMegaBytes(usedJavaHeapBytes),
                PlaybackPmetMetric.JAVA_HEAP_USED.getMinervaEventData()));
        }
        if (totalJavaHeapBytes > 0) {
            //  Report total Java heap size
            Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.JAVA_HEAP_ALLOCATED.getMetricName(),
                ImmutableList.of("Counter", String.format(Locale.US, "%s%s", "ContentType:", contentType)),
                (long) DataUnit.BYTES.toMegaBytes(totalJavaHeapBytes),
                PlaybackPmetMetric.JAVA_HEAP_ALLOCATED.getMinervaEventData()));
        }
    }

    /**
     * Reports buffer fullness breaches.
     * The breach is reported together with the content type that client is playing.
     *
     * @param contentType Content Type Pivot for the breach event
     * @param cdn         CDN
     * @param titleId     title id
     */
    public void reportBufferFullnessBreachThresholdEvent(@Nonnull final ContentTypePivot contentType,
                                                         @Nullable final String cdn,
                                                         @Nullable final String origin,
                                                         @Nullable final String titleId,
                                                         @Nonnull final BufferType bufferType) {
        Preconditions.checkNotNull(contentType, "contentType");

        // Buffer fullness breaches are always counted by content type, with the buffer type after
        // a colon in the name.
        reportCounterWithContentTypePivot(EnumeratedPlaybackPmetMetrics.BUFFER_FULLNESS_BREACH,
                ImmutableList.of(Separator.COLON, bufferType),
                contentType);

        reportCounterWithCdnOriginPivots(EnumeratedPlaybackPmetMetrics.BUFFER_FULLNESS_BREACH_CDN_ORIGIN,
                ImmutableList.of(Separator.COLON, bufferType),
                contentType,
                cdn,
                origin);
        // Title-id counter under the core flag. Unlike the others, this name carries the buffer
        // type through the shared name parameters.
        reportCounterWithTitleIdCdnOriginPivots(mIsPmetReportingCoreMetricsTitleIdPivotEnabled,
                EnumeratedPlaybackPmetMetrics.BUFFER_FULLNESS_BREACH_TITLEID_CDN_ORIGIN_TYPE,
                ImmutableList.of(Separator.COLON, bufferType),
                contentType,
                cdn,
                origin,
                titleId
        );
    }

    public void reportMiroCarouselCounterMetric(@Nonnull final MiroCarouselMetrics.MiroCarouselCounterMetrics miroCarouselCounterMetric) {
        Preconditions.checkNotNull(miroCarouselCounterMetric, "metrics");
        // Carousel, time-hop and HFR evaluator counters are unconditional. Each passes its metric
        // as the single value parameter.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.MIRO_CAROUSEL_COUNTER, false)
                .addValueParameter(miroCarouselCounterMetric)
                .report();
    }

    public void reportTimeHopCarouselCounterMetric(@Nonnull final TimeHopCarouselMetrics.TimeHopCarouselCounterMetrics timeHopCarouselCounterMetric) {
        Preconditions.checkNotNull(timeHopCarouselCounterMetric, "metrics");
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.TIME_HOP_CAROUSEL_COUNTER, false)
                .addValueParameter(timeHopCarouselCounterMetric)
                .report();
    }

    public void reportHighFrameRatePerfEvaluatorCounterMetric(@Nonnull final HighFrameRatePerfEvaluatorMetrics.CounterMetric highFrameRatePerfEvaluatorCounterMetric) {
        Preconditions.checkNotNull(highFrameRatePerfEvaluatorCounterMetric, "metrics");
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.HFR_PERF_EVALUATOR_COUNTER, false)
                        .addValueParameter(highFrameRatePerfEvaluatorCounterMetric)
                        .report();
    }

    public void reportMiroCarouselTimerMetric(@Nonnull final MiroCarouselMetrics.MiroCarouselTimerMetrics miroCarouselTimerMetrics, final long duration) {
        Preconditions.checkNotNull(miroCarouselTimerMetrics, "metrics");

        // Formatting with "%s" leaves the reportable string unchanged. It becomes the only
        // dimension of the carousel timer.
        Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.MIRO_CAROUSEL.getMetricName(),
                ImmutableList.of(String.format(Locale.US, "%s", miroCarouselTimerMetrics.toReportableString())),
                duration,
                PlaybackPmetMetric.MIRO_CAROUSEL.getMinervaEventData()));
    }

    public void reportSlateMetric(@Nonnull final RapidRecapMetrics slateMetric) {
        Preconditions.checkNotNull(slateMetric, "metric");

        // Shares the rapid recap flag and the RAPID_RECAP_METRICS counter with
        // reportRapidRecapCounterMetric.
        if(mIsRapidRecapMetricsPmetReportingEnabled) {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.RAPID_RECAP_METRICS, false)
                .addValueParameter(slateMetric)
                .report();
        }
    }

    public void reportAudioTrackRecovery() {
        // A bare counter with no name or value parameters, emitted only when audio track recovery
        // reporting is on.
        if (mIsAudioTrackRecoveryReportingEnabled) {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.AUDIO_TRACK_RECOVERY)
                    .report();
        }
    }

    public void reportUpscalerStatusMetric(@Nonnull final UpscalerStatus upscalerStatus) {
        // The null check happens only with upscaler reporting on, so a null status is ignored when
        // it is off.
        if (mIsUpscalerPmetReportingEnabled) {
            Preconditions.checkNotNull(upscalerStatus, "upscalerStatus");
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.UPSCALER_STATUS_METRICS, false)
                    .addValueParameter(upscalerStatus)
                    .report();
        }
    }

    public void reportUpscaledPercentTimerMetric(final float upscaledPercent) {
        if (mIsUpscalerPmetReportingEnabled) {
            // Casting float to long truncates toward zero, so 99.7 is reported as 99.
            Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.UPSCALED_PERCENT.getMetricName(),
                ImmutableList.of("Counter"),
                (long) upscaledPercent,
                PlaybackPmetMetric.UPSCALED_PERCENT.getMinervaEventData()));
        }
    }

    public void reportUpscaleTimePerFrameMetric(final long timePerFrame) {
        if (mIsUpscalerPmetReportingEnabled) {
            // Time per frame is reported as given, under a single "Counter" dimension.
            Profiler.reportTimerMetric(new DurationMetric(
                                               PlaybackPmetMetric.UPSCALER_TIME_PER_FRAME.getMetricName(),
                                               ImmutableList.of("Counter"),
                                               timePerFrame,
                                               PlaybackPmetMetric.UPSCALER_TIME_PER_FRAME.getMinervaEventData()));
        }
    }

    public void reportAverageUpscaleFactorMetric(final long averageUpscaleFactor) {
        if (mIsUpscalerPmetReportingEnabled) {
            // The average upscale factor is already a long and is reported unchanged under a
            // "Counter" dimension.
            Profiler.reportTimerMetric(new DurationMetric(
                    PlaybackPmetMetric.UPSCALER_AVERAGE_UPSCALE_FACTOR.getMetricName(),
                    ImmutableList.of("Counter"),
                    averageUpscaleFactor,
                    PlaybackPmetMetric.UPSCALER_AVERAGE_UPSCALE_FACTOR.getMinervaEventData()));
        }
    }

    public void reportUpscalerDeviceTypeMetric(@Nonnull final UpscalerDeviceType upscalerDeviceType) {
        if (mIsUpscalerPmetReportingEnabled) {
            Preconditions.checkNotNull(upscalerDeviceType, "upscalerDeviceType");
            // Counter keyed by upscaler device type. As with the status metric, its null check is
            // skipped while the flag is off.
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.UPSCALER_DEVICE_TYPE, false)
                .addValueParameter(upscalerDeviceType)
                .report();
        }
    }

    public void reportLiveLookbackPolicyCounterMetric(@Nonnull final LiveLookbackMetrics liveLookbackMetrics) {
        Preconditions.checkNotNull(liveLookbackMetrics, "metric");
        // The null check precedes the flag, so a null metric throws even with lookback reporting
        // disabled.
        if(mIsLiveLookbackPolicyReportingEnabled) {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.LIVE_LOOKBACK_METRICS, false)
                    .addValueParameter(liveLookbackMetrics)
                    .report();
        }
    }

    public void reportMediaQualitySettingsWifiToggleClick(@Nonnull final MediaQualitySettingsMetric.WifiToggleMetric wifiToggleMetric) {
        Preconditions.checkNotNull(wifiToggleMetric, "metric");
        // Media quality settings counters come from EnumeratedMediaQualitySettingsMetric rather
        // than the playback metric enum.
        new ValidatedCounterMetricBuilder(EnumeratedMediaQualitySettingsMetric.WIFI_TOGGLE, false)
                .addValueParameter(wifiToggleMetric)
                .report();
    }

    public void reportMediaQualitySettingsDialogShown() {
        // The only builder in this class constructed with true as its second argument. It carries
        // no parameters.
        new ValidatedCounterMetricBuilder(EnumeratedMediaQualitySettingsMetric.MEDIA_QUALITY_SETTINGS_SHOWN, true).report();
    }

    public void reportMediaQualitySettingsSelectedItem(@Nonnull final MediaQualitySettingsMetric.MediaQualityDialogMetric mediaQualityDialogMetric) {
        Preconditions.checkNotNull(mediaQualityDialogMetric, "metric");
        new ValidatedCounterMetricBuilder(EnumeratedMediaQualitySettingsMetric.SETTINGS_SELECTION_CHANGED, false)
                .addValueParameter(mediaQualityDialogMetric)
                .report();
    }

    public void reportCardCacheCounterMetric(@Nonnull final CardCacheMetrics.CardCacheCounterMetrics metrics, final int incrementValue) {
        // The int increment is passed to setIncrementValue, so one call can add several hits at
        // once.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.CARD_CACHE_COUNTER, false)
                .addValueParameter(metrics)
                .setIncrementValue(incrementValue)
                .report();
    }

    public void reportCardCacheTimerMetric(@Nonnull final CardCacheMetrics.CardCacheTimerMetrics metrics, final long timeInMillis) {
        Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.CARD_CACHE_TIMER.getMetricName(),
                ImmutableList.of(String.format(Locale.US, "%s", metrics.toReportableString())),
                timeInMillis,
                PlaybackPmetMetric.CARD_CACHE_TIMER.getMinervaEventData()));
    }

    public void reportCardCacheSizeMetric(@Nonnull final ContentType contentType, final long usedBytesByContentType) {
        // The content type's reportable string is the only dimension, and the byte count is
        // converted to megabytes and cast to long.
        Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.CARD_CACHE_SIZE.getMetricName(),
                ImmutableList.of(String.format(Locale.US, "%s", contentType.toReportableString())),
                (long) DataUnit.BYTES.toMegaBytes(usedBytesByContentType),
                PlaybackPmetMetric.CARD_CACHE_SIZE.getMinervaEventData()));
    }

    public void reportContinuousPlayMetrics(@Nonnull final ContinuousPlayMetrics continuousPlayMetric, @Nonnull final ContentTypePivot contentTypePivot) {
        Preconditions.checkNotNull(continuousPlayMetric, "continuousPlayMetrics");
        Preconditions.checkNotNull(contentTypePivot, "contentType");
        // Counter overload: the continuous play metric follows a colon in the name, and the
        // content type is the value.
        new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.CONTINUOUS_PLAY)
                .addNameParameters(ImmutableList.of(Separator.COLON, continuousPlayMetric))
                .addValueParameter(contentTypePivot)
                .report();
    }

    public void reportContinuousPlayMetrics(@Nonnull final ContinuousPlayMetrics continuousPlayMetric, final long timeInMillis) {
        Preconditions.checkNotNull(continuousPlayMetric, "continuousPlayMetrics");
        // Timer overload: the same metric goes into the dimension, with the elapsed milliseconds
        // as the duration.
        Profiler.reportTimerMetric(new DurationMetric(
                PlaybackPmetMetric.CONTINUOUS_PLAY.getMetricName(),
                ImmutableList.of(String.format(Locale.US, "%s", continuousPlayMetric.toReportableString())),
                timeInMillis,
                PlaybackPmetMetric.CONTINUOUS_PLAY.getMinervaEventData()));
    }

    public void reportAudioTrackChangeEvent(@Nonnull final ContentTypeForReporting contentTypeForReporting) {
        // A single counter whose value is the reporting content type, emitted only when audio
        // track change reporting is on.
        if (mIsAudioTrackChangeEventReportingEnabled) {
            new ValidatedCounterMetricBuilder(
                    EnumeratedPlaybackPmetMetrics.AUDIO_TRACK_CHANGE, false)
                    .addValueParameter(contentTypeForReporting)
                    .report();
        }
    }

    public void reportBitrate(final int bitrate, @Nonnull com.amazon.avod.media.playback.ContentType title) {
        if (mIsSelectedBitrateReportingEnabled) {
            final ContentTypeForReporting contentTypeForReporting;
            // LiveStreaming and External map to LIVE, Trailer maps to TRAILER, and any other type
            // to VOD_MAIN. A null title would throw from the switch.
            switch (title) {
                case LiveStreaming:
                case External:
                    contentTypeForReporting = ContentTypeForReporting.LIVE;
                    break;

                case Trailer:
                    contentTypeForReporting = ContentTypeForReporting.TRAILER;
                    break;

                default:
                    contentTypeForReporting = ContentTypeForReporting.VOD_MAIN;
                    break;
            }

            // The bitrate is wrapped in a ReportableInteger, with the same bitrate passed as all
            // three numeric arguments, and appended to the name after a colon.
            new ValidatedCounterMetricBuilder(
                    EnumeratedPlaybackPmetMetrics.BITRATE_SELECTED, false)
                    .addNameParameters(ImmutableList.of(
                        Separator.COLON,
                            new ReportableInteger(bitrate, bitrate, bitrate, "bitrate")))
                    .addValueParameter(contentTypeForReporting)
                    .report();
        }
    }

    public void reportSkipMetric(@Nonnull final SkipScenePmetMetrics metrics) {
        // The skip scene metric follows a colon in the name. No value parameters are added.
        if (mIsSkipSceneReportingEnabled) {
            new ValidatedCounterMetricBuilder(EnumeratedPlaybackPmetMetrics.SKIP_ELEMENT_METRICS)
                .addNameParameters(ImmutableList.of(Separator.COLON, metrics))
                .report();
        }
    }
}
