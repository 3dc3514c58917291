/*
 * Holds the short-buffer heuristic's tunables as named configuration values with defaults, reached
 * through a singleton. Counts and factors are read straight from their config values, and time
 * settings are returned as TimeSpans defined in milliseconds. Graph settings are stored as strings
 * of [x, y] pairs and parsed into a HeuristicsGraph on every call. If the configured string fails
 * to parse, a warning is logged and the default string is parsed instead.
 */
package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.dash.quality.heuristic.HeuristicsGraph;
import com.amazon.avod.content.dash.quality.heuristic.ReviewDownloadProgressStrategy;
import com.amazon.avod.content.dash.quality.heuristic.TimeoutStrategy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.PlayerDLog;

import java.util.concurrent.TimeUnit;

/**
 * Short Buffer Heuristics configuration.
 */
class ShortBufferHeuristicsConfig extends MediaConfigBase {

    /**
     * Audio and subtitles allow 2 concurrent requests by default, against 1 for video.
     */
    private final ConfigurationValue<Integer> mAudioSubtitleConcurrentDownloadRequests =
            newIntConfigValue("playback_ShortBufferHeuristicsAudioSubtitleConcurrentDownloadRequests", 2);
    private final ConfigurationValue<Integer> mVideoConcurrentDownloadRequests = newIntConfigValue("playback_ShortBufferHeuristicsVideoConcurrentDownloadRequests", 1);
    private final ConfigurationValue<Integer> mNumberOfFutureFragmentsToCheck = newIntConfigValue("playback_ShortBufferHeuristicsNumberOfFutureFragmentsToCheck", 5);
    private final TimeConfigurationValue mAudioSubtitleDownloadTimeout = newTimeConfigurationValue("playback_ShortBufferHeuristicsAudioSubtitleTimeout",
            TimeSpan.fromMilliseconds(3000), TimeUnit.MILLISECONDS);
    /**
     * The minimum and maximum video timeouts default to 2500 ms and 7000 ms.
     */
    private final TimeConfigurationValue mMinVideoDownloadTimeout = newTimeConfigurationValue(
            "playback_ShortBufferHeuristicsMinVideoDownloadTimeout_2", TimeSpan.fromMilliseconds(2500), TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mMaxVideoDownloadTimeout = newTimeConfigurationValue(
            "playback_ShortBufferHeuristicsMaxVideoDownloadTimeout", TimeSpan.fromMilliseconds(7000), TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mVideoDownloadReservedTime = newTimeConfigurationValue(
            "playback_ShortBufferHeuristicsVideoDownloadReservedTime",
            TimeSpan.fromMilliseconds(2000),
            TimeUnit.MILLISECONDS);
    /**
     * At the defaults, the start confidence of 0.4 is 16 steps of 0.025 below the 0.8 maximum and
     * 8 steps above the 0.2 minimum.
     */
    private final ConfigurationValue<Float> mMinConfidence = newFloatConfigValue("playback_ShortBufferHeuristicsMinConfidence", 0.2f);
    private final ConfigurationValue<Float> mMaxConfidence = newFloatConfigValue("playback_ShortBufferHeuristicsMaxConfidence", 0.8f);
    private final ConfigurationValue<Float> mStartConfidence = newFloatConfigValue("playback_ShortBufferHeuristicsStartConfidence", 0.4f);
    private final ConfigurationValue<Float> mConfidenceStep = newFloatConfigValue("playback_ShortBufferHeuristicsConfidenceStep", 0.025f);
    private final ConfigurationValue<Float> mFragmentSizeOverhead = newFloatConfigValue("playback_ShortBufferHeuristicsFragmentSizeOverhead", 1.3f);
    /**
     * The default has five points with rising x values; y climbs from 0.1 at 2000 to 1 at 5000,
     * stays at 1 through 6000, then jumps to 1.3 by 6100.
     */
    private final ConfigurationValue<String> mBufferDurationMillisToDrainedBandwidthRatioGraph = newStringConfigValue(
            "playback_ShortBufferHeuristicsBufferDurationMillisToDrainedBandwidthRatioGraph", "[ [2000, 0.1], [4000, 0.5], [5000, 1], [6000, 1], [6100, 1.3] ]");
    /**
     * The two default points form a step: y is 1 at x = 7000 and 1.3 at x = 7001.
     */
    private final ConfigurationValue<String> mBandwidthKbpsToDrainedBandwidthRatioGraph = newStringConfigValue(
            "playback_ShortBufferHeuristicsBandwidthKbpsToDrainedBandwidthRatioGraph", "[ [7000, 1], [7001, 1.3] ]");
    /**
     * Default is 2,500,000 bits per second, that is 2.5 Mbps.
     */
    private final ConfigurationValue<Integer> mStartVideoBitrateBitsPerSecond = newIntConfigValue("playback_ShortBufferHeuristicsStartVideoBitrateBitsPerSecond", 2500000);
    /**
     * The key ends in MinBandwidthAdjustRatioWhenNotPlaying, not the field's name, so overrides
     * must use this key.
     */
    private final ConfigurationValue<String> mBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying = newStringConfigValue(
            "playback_ShortBufferHeuristicsMinBandwidthAdjustRatioWhenNotPlaying", "[ [1000, 0.3], [2000, 0.5], [3000, 0.75] ]");
    private final TimeConfigurationValue mUnReviewTime = newTimeConfigurationValue("playback_ShortBufferHeuristicsUnReviewTime",
            TimeSpan.fromMilliseconds(500), TimeUnit.MILLISECONDS);
    /**
     * Default 8000 ms, which is above the 7000 ms maximum video timeout used otherwise.
     */
    private final TimeConfigurationValue mVideoDownloadTimeoutWhenNotPlaying = newTimeConfigurationValue("playback_ShortBufferHeuristicsVideoDownloadTimeoutWhenNotPlaying", TimeSpan.fromMilliseconds(8000), TimeUnit.MILLISECONDS);
    /**
     * Sets the window size of the latency aggregator built by the public ShortBufferHeuristics
     * constructor.
     */
    private final ConfigurationValue<Integer> mNumberOfLatencySamples = newIntConfigValue("playback_ShortBufferHeuristicsNumberOfLatencySamples", 10);

    private final ConfigurationValue<TimeoutStrategy> mTimeoutCalculationStrategy = newEnumConfigValue("playback_ShortBufferHeuristicsTimeoutCalculationStrategy",
            TimeoutStrategy.BUFFERED_DURATION, TimeoutStrategy.class);
    private final ConfigurationValue<ReviewDownloadProgressStrategy> mReviewDownloadProgressStrategy = newEnumConfigValue("playback_ShortBufferHeuristicsReviewDownloadProgressStrategy",
            ReviewDownloadProgressStrategy.EARLY_REVIEW_DOWNLOAD_PROGRESS, ReviewDownloadProgressStrategy.class);

    /**
     * This key lacks the ShortBufferHeuristics prefix shared by the other keys here.
     */
    private final TimeConfigurationValue mBufferThresholdToRestrictConcurrentDownloads = newTimeConfigurationValue("playback_bufferThresholdToRestrictConcurrentDownloads",
            TimeSpan.fromMilliseconds(6000), TimeUnit.MILLISECONDS);

    /**
     * The instance is built the first time getInstance touches this holder, and the JVM runs that
     * class initialization only once.
     */
    private static class SingletonHolder {
        private static ShortBufferHeuristicsConfig INSTANCE = new ShortBufferHeuristicsConfig();
    }

    static ShortBufferHeuristicsConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    int getAudioSubtitleConcurrentDownloadRequests() {
        return mAudioSubtitleConcurrentDownloadRequests.getValue();
    }

    int getVideoConcurrentDownloadRequests() {
        return mVideoConcurrentDownloadRequests.getValue();
    }

    int getNumberOfFutureFragmentsToCheck() {
        return mNumberOfFutureFragmentsToCheck.getValue();
    }

    TimeSpan getAudioSubtitleDownloadTimeout() {
        return mAudioSubtitleDownloadTimeout.getValue();
    }

    TimeSpan getMinVideoDownloadTimeout() {
        return mMinVideoDownloadTimeout.getValue();
    }

    TimeSpan getMaxVideoDownloadTimeout() {
        return mMaxVideoDownloadTimeout.getValue();
    }

    TimeSpan getVideoDownloadReservedTime() {
        return mVideoDownloadReservedTime.getValue();
    }

    float getMinConfidence() {
        return mMinConfidence.getValue();
    }

    float getMaxConfidence() {
        return mMaxConfidence.getValue();
    }

    float getStartConfidence() {
        return mStartConfidence.getValue();
    }

    float getConfidenceStep() {
        return mConfidenceStep.getValue();
    }

    float getFragmentSizeOverhead() {
        return mFragmentSizeOverhead.getValue();
    }

    HeuristicsGraph getBufferDurationMillisToDrainedBandwidthRatioGraph() {
        // Parsed anew on each call, so a changed configured value takes effect on the next call.
        return getHeuristicsGraph(mBufferDurationMillisToDrainedBandwidthRatioGraph.getValue(), mBufferDurationMillisToDrainedBandwidthRatioGraph.getDefaultValue());
    }

    HeuristicsGraph getBandwidthKbpsToDrainedBandwidthRatioGraph() {
        return getHeuristicsGraph(mBandwidthKbpsToDrainedBandwidthRatioGraph.getValue(), mBandwidthKbpsToDrainedBandwidthRatioGraph.getDefaultValue());
    }

    int getStartVideoBitrateBitsPerSecond() {
        return mStartVideoBitrateBitsPerSecond.getValue();
    }

    HeuristicsGraph getBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying() {
        return getHeuristicsGraph(mBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying.getValue(), mBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying.getDefaultValue());
    }

    TimeSpan getUnReviewTime() {
        return mUnReviewTime.getValue();
    }

    TimeSpan getVideoDownloadTimeoutWhenNotPlaying() { return mVideoDownloadTimeoutWhenNotPlaying.getValue(); }

    int getNumberOfLatencySamples() { return mNumberOfLatencySamples.getValue(); }

    /**
     * Only the configured string's parse is caught; if the default string also fails, that
     * exception reaches the caller.
     */
    protected HeuristicsGraph getHeuristicsGraph(final String configuredGraph, final String defaultValue) {
        try {
            return HeuristicsGraph.parseHeuristicsGraphFromString(configuredGraph);
        } catch (final Exception e) {
            // Only the exception's message is logged, not its stack trace.
            PlayerDLog.warnf(e.getMessage());
            return HeuristicsGraph.parseHeuristicsGraphFromString(defaultValue);
        }
    }

    public TimeoutStrategy getTimeoutCalculationStrategy() {
        // Defaults to BUFFERED_DURATION.
        return mTimeoutCalculationStrategy.getValue();
    }

    public ReviewDownloadProgressStrategy getReviewDownloadProgressStrategy() {
        // Defaults to EARLY_REVIEW_DOWNLOAD_PROGRESS.
        return mReviewDownloadProgressStrategy.getValue();
    }

    public TimeSpan getBufferThresholdToRestrictConcurrentDownloads() {
        // Defaults to 6000 ms.
        return mBufferThresholdToRestrictConcurrentDownloads.getValue();
    }


}
