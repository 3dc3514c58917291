/*
 * Watches renderer frame drops during playback and, once enough bad measurement periods pile up in
 * a sliding time window, posts a restart event and reports a QoS metric. processPerformanceData
 * runs once per StatusEvent: it first checks shouldEvaluate, then compares the rise in the
 * cumulative drop count with the frames expected from the elapsed time and the manifest's maximum
 * frame rate. Each period at or above the detection percentage is recorded in the sliding window
 * tracker, and checkFrameDropThreshold acts when the tracker reaches its threshold. The previous
 * event timestamp and drop count are kept between calls, and onPlaybackStop clears them.
 * initialize must run before processPerformanceData, because shouldEvaluate calls into the session
 * context and resources without null checks.
 */
package com.amazon.avod.playback;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.session.PlaybackSessionContext;
import com.amazon.avod.playback.session.PlaybackSessionResources;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The purpose of this class is to monitor player performance using renderer information when
 * A) Multiple players are in use (Renderer Scheme Resolution) - software and hardware
 * B) If poor performance is detected during playback a restart event is posted.
 */
public class AutoEvalPlayerPerformanceEvaluator
{
    /**
     * A float divisor, so converting elapsed milliseconds to seconds keeps the fraction, e.g. 1500
     * ms becomes 1.5 s rather than 1.
     */
    private static final float MILLIS_IN_SECOND = 1000.0f;
    private final PlaybackEventTransport mPlaybackEventBus;
    private PlaybackSessionContext mPlaybackSessionContext;
    private PlaybackSessionResources mPlaybackSessionResources;
    /**
     * Timestamp of the previous evaluated StatusEvent. It is null until the first one and after
     * onPlaybackStop, and while null the next event only sets the baseline and is not compared.
     */
    private TimeSpan mLastEventTimeStamp = null;

    private final AutoEvalPlayerPerformanceEvaluatorConfig mConfig;
    private final float mFrameDropDetectionPercentage;
    private final boolean mIsAutoEvalPlayerPerformanceEvaluatorEnabled;
    private final boolean mIsAutoEvalPlayerPerformanceEvaluatorEnabledForMultiPlayer;
    /**
     * Built once from the window length and threshold config values; each anomalous period records
     * one event in it.
     */
    private final SlidingWindowEventTracker mFrameDropTracker;
    /**
     * Cumulative renderer drop count as of the previous evaluated event; the drops in a period are
     * the new total minus this.
     */
    private int mLastTotalFrameDropCount = 0;

    /**
     * The detection percentage, both enable flags and the tracker settings are read from config
     * once here, so config changes made later do not reach this instance.
     */
    public AutoEvalPlayerPerformanceEvaluator(@Nonnull final PlaybackEventTransport playbackEventBus)
    {
        mPlaybackEventBus = Preconditions.checkNotNull(playbackEventBus, "playbackEventBus");
        mConfig = AutoEvalPlayerPerformanceEvaluatorConfig.INSTANCE;
        mFrameDropTracker = new SlidingWindowEventTracker(mConfig.mFrameDropWindowLength.getValue(),
                                                          mConfig.mFrameDropWindowThreshold.getValue());
        mFrameDropDetectionPercentage = mConfig.mFrameDropDetectionPercentage.getValue();
        mIsAutoEvalPlayerPerformanceEvaluatorEnabled = mConfig.mIsAutoEvalPlayerPerformanceEvaluatorEnabled.getValue();
        mIsAutoEvalPlayerPerformanceEvaluatorEnabledForMultiPlayer = mConfig.mIsAutoEvalPlayerPerformanceEvaluatorEnabledForMultiPlayer.getValue();
    }

    /**
     * Should be invoked shortly after the Player is constructed to enable this evaluator.
     */
    public void initialize(@Nonnull final PlaybackSessionContext playbackSessionContext, @Nonnull final PlaybackSessionResources playbackSessionResources)
    {
        // Both values are stored without being checked against any earlier call, so a second
        // initialize simply replaces the context and resources used by later evaluations.
        mPlaybackSessionContext = Preconditions.checkNotNull(playbackSessionContext, "playbackSessionContext");
        mPlaybackSessionResources = Preconditions.checkNotNull(playbackSessionResources, "playbackSessionResources");
    }

    private boolean shouldEvaluate()
    {
        // Every condition must hold: the feature flag is on, automatic renderer scheme resolution
        // is on, a hardware-accelerated scheme is available, multiple schemes were resolved, the
        // current scheme is one of the two MediaCodec types, and the content type passes
        // isSupportedContentType.
        return (mIsAutoEvalPlayerPerformanceEvaluatorEnabled &&
                mPlaybackSessionResources.getRendererSchemeController().isAutoSchemeResolutionEnabled() &&
                mPlaybackSessionResources.getRendererSchemeController().isHardwareAcceleratedSchemeAvailable(false) &&
                mPlaybackSessionResources.getRendererSchemeController().areMultipleRendererSchemesResolved() &&
               (mPlaybackSessionContext.getRendererSchemeType() == RendererSchemeType.MEDIACODEC_MEDIADRM ||
                mPlaybackSessionContext.getRendererSchemeType() == RendererSchemeType.MEDIACODEC_SOFTWAREPLAYREADY) &&
                isSupportedContentType(mPlaybackSessionContext.getVideoSpec()));
    }

    public void processPerformanceData(@Nonnull final StatusEvent statusEvent)
    {
        Preconditions.checkNotNull(statusEvent, "statusEvent");

        // Returning here also skips the baseline update at the end, so the stored timestamp and
        // drop count keep the values from the last evaluated event.
        if (!shouldEvaluate())
        {
            return;
        }

        final TimeSpan currentEventTimeStamp = statusEvent.getEventTimeStamp();
        final RendererPerformanceData rendererPerformanceData = statusEvent.getRendererPerformanceData();

        // The first evaluated event after construction or stop has no previous timestamp, so it
        // only records the baseline below.
        if (mLastEventTimeStamp != null &&
            mPlaybackSessionContext != null &&
            mPlaybackSessionContext.getContentSession() != null)
        {
            final long elapsedDurationTimeStampInMs = currentEventTimeStamp.getTotalMilliseconds() - mLastEventTimeStamp.getTotalMilliseconds();
            final StreamIndex videoStream = mPlaybackSessionContext.getContentSession().getContext().getManifest().getVideoStream();

            // Without a video stream in the manifest nothing is measured, but the baseline below
            // still advances to this event.
            if (videoStream != null)
            {
                evaluateForFrameDropAnomaly(videoStream.getMaxFrameRate(), elapsedDurationTimeStampInMs, rendererPerformanceData);
                // The threshold is checked after every measured period, not only after one that
                // recorded an anomaly.
                checkFrameDropThreshold(statusEvent);
            }
        }

        // The baseline moves forward on every evaluated event, so each comparison covers exactly
        // the interval since the one before.
        mLastEventTimeStamp = currentEventTimeStamp;
        mLastTotalFrameDropCount = rendererPerformanceData.getTotalRenderDropNum();
    }

    public void onPlaybackStop()
    {
        // Clearing the timestamp makes the first event of the next playback only set a baseline,
        // which keeps a gap across playbacks from counting as one long period.
        mLastEventTimeStamp = null;
        mLastTotalFrameDropCount = 0;
    }

    private void evaluateForFrameDropAnomaly(final float contentMaxFrameRate, final long elapsedDurationMillis,
                                             @Nonnull final RendererPerformanceData rendererPerformanceData)
    {
        // A zero or negative interval (same or out-of-order timestamps) or an unknown frame rate
        // would give a non-positive expected frame count, so no measurement is made.
        if (elapsedDurationMillis <= 0 || contentMaxFrameRate <= 0)
        {
            return;
        }

        final float expectedFrameCountInPeriod = (elapsedDurationMillis/MILLIS_IN_SECOND) * contentMaxFrameRate;
        // Guards the division below against an expected frame count of zero.
        if(Math.signum(expectedFrameCountInPeriod) == 0.0f)
        {
            return;
        }

        // Example: at 30 fps over 2000 ms about 60 frames are expected; if the total drop count
        // went from 10 to 16, the period has 6 drops and 6 * 100 / 60 = 10.0 percent, which meets
        // the default 10.0 and records an event. If the total drops below the baseline, the count
        // is negative and nothing is recorded.
        final int periodicFrameDropCount = rendererPerformanceData.getTotalRenderDropNum() - mLastTotalFrameDropCount;
        final float percentFramesDropped = (periodicFrameDropCount * 100)/expectedFrameCountInPeriod;
        // The recorded event is stamped with the current time from TimeSpan.now, not with the
        // StatusEvent's timestamp.
        if (percentFramesDropped >= mFrameDropDetectionPercentage)
        {
            final String frameDropInfo = String.format(Locale.US,
                                                       "AutoEvalPlayerPerformanceEvaluator detected frame drop anomaly MaxContentFrameRate: %s " +
                                                       "PercentFramesDropped: %s FrameDropDetectionPercentage: %s " +
                                                       "Dropped/Processed: %s/%s LastDecodedBitrate: %s",
                                                       contentMaxFrameRate, percentFramesDropped, mFrameDropDetectionPercentage,
                                                       periodicFrameDropCount, expectedFrameCountInPeriod,
                                                       rendererPerformanceData.getLastDecodedSampleBitrate());
            PlayerDLog.warnf(frameDropInfo);
            //Record usual suspect
            mFrameDropTracker.recordEvent(TimeSpan.now());
        }
    }

    private void checkFrameDropThreshold(@Nonnull final StatusEvent statusEvent)
    {
        // On a breach the code logs a warning, posts a restart event whose position is the last
        // rendered timestamp converted from nanoseconds to milliseconds, reports a metric with
        // zero duration, and then purges the tracker. The purge means a later restart needs a new
        // set of anomalies in the window.
        if (mFrameDropTracker.isEventCountGreaterThanOrEqualToThreshold())
        {
            final String poorPlayerPerformanceInfo = String.format(Locale.US,
                                                                   "AutoEvalPlayerPerformanceEvaluator frame drop threshold breached " +
                                                                   "windowLength: %s windowThreshold: %s FrameDropDetectionPercentage: %s",
                                                                   mConfig.mFrameDropWindowLength.getValue(), mConfig.mFrameDropWindowThreshold.getValue(),
                                                                   mFrameDropDetectionPercentage);

            //Log as warning to aid debugging of device performance issues and tweaking of evaluation thresholds
            PlayerDLog.warnf(poorPlayerPerformanceInfo);

            //Restart player with poor playback performance
            mPlaybackEventBus.postEvent(PlaybackRestartEvent.newAutoEvalPoorPlayerPerformanceRestartEvent(
                    TimeUnit.NANOSECONDS.toMillis(statusEvent.getLastRenderedTimestampInNanoseconds()), poorPlayerPerformanceInfo));

            // The metric carries the same text that went into the restart event, so the log, the
            // event and the QoS report all describe the same breach.
            mPlaybackSessionResources.getEventReporter().getPlaybackReporter()
                                     .reportMetric(QoSMetric.Information.toString(),
                                                   "PlayerAutoEvalPoorPlayerPerformance",
                                                   TimeSpan.ZERO,
                                                   poorPlayerPerformanceInfo,
                                                   null);

            //Reset after threshold breached
            mFrameDropTracker.purgeAllRecords();
        }
    }

    /**
     * We check whether the content type is supported by the renderer scheme evaluator:
     * 1. Live streams are not supported
     * 2. Otherwise the content must support renderer fallback, unless multi-player evaluation is enabled
     *
     * @param videoSpecification Specification describing the video to be rendered.
     * @return true if content type is non-null and supported
     */
    private boolean isSupportedContentType(@Nullable final VideoSpecification videoSpecification)
    {
        // A missing video specification counts as unsupported, which turns evaluation off.
        if (videoSpecification == null)
        {
            return false;
        }

        // Live streams are never evaluated, whatever the multi-player override says.
        if (videoSpecification.isLiveStream())
        {
            return false;
        }

        //isAutoEvalPlayerPerformanceEvaluatorEnabledForMultiPlayer override allows evaluation of content without renderer fallback support.
        return (mIsAutoEvalPlayerPerformanceEvaluatorEnabledForMultiPlayer ||
                videoSpecification.isRendererFallbackSupported());
    }

    /**
     * Server-side config values with the defaults used here: evaluation on, a 30 second window, a
     * threshold of 40 anomalous periods, a 10 percent drop rate, and the multi-player override
     * off.
     */
    private static class AutoEvalPlayerPerformanceEvaluatorConfig extends MediaConfigBase
    {
        /**
         * A single shared instance; every evaluator reads from it in its constructor.
         */
        private static final AutoEvalPlayerPerformanceEvaluatorConfig INSTANCE = new AutoEvalPlayerPerformanceEvaluatorConfig();

        private AutoEvalPlayerPerformanceEvaluatorConfig()
        {
        }

        private final ConfigurationValue<Boolean> mIsAutoEvalPlayerPerformanceEvaluatorEnabled =
                newBooleanConfigValue("playback_isAutoEvalPlayerPerformanceEvaluatorEnabled", true, ConfigType.SERVER);

        private final TimeConfigurationValue mFrameDropWindowLength =
                newTimeConfigurationValue("playback_frameDropWindowLength",
                        TimeSpan.fromSeconds(30.0),
                        TimeUnit.SECONDS,
                        ConfigType.SERVER);

        /**
         * The number of anomalous periods inside the window that triggers a restart, compared with
         * greater-than-or-equal.
         */
        private final ConfigurationValue<Integer> mFrameDropWindowThreshold =
                newIntConfigValue("playback_frameDropWindowThreshold", 40, ConfigType.SERVER);

        /**
         * The percentage of expected frames that must be dropped within one period for that period
         * to count as an anomaly.
         */
        private final ConfigurationValue<Float> mFrameDropDetectionPercentage =
                newFloatConfigValue("playback_frameDropDetectionPercentage", 10.0f, ConfigType.SERVER);

        /**
         * When true, content without renderer fallback support is evaluated too; live content
         * still is not.
         */
        private final ConfigurationValue<Boolean> mIsAutoEvalPlayerPerformanceEvaluatorEnabledForMultiPlayer =
                newBooleanConfigValue("playback_isAutoEvalPlayerPerformanceEvaluatorEnabledForMultiPlayer", false, ConfigType.SERVER);
    }
}
