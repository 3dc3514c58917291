/*
 * Builds a fixed set of short-buffer heuristic settings by looking up each sbh_ key through
 * HeuristicsConfigBase's layered lookup, falling back key by key to the matching getter on a
 * supplied default config. The constructor does all the work: super merges the debug, session and
 * app-load maps, then each field is resolved once and the getters return the stored values. Three
 * graph settings are held as HeuristicsGraph objects and exposed as separate X and Y arrays. Two
 * strategy settings are kept as strings and turned into enum ordinals on request, with a logged
 * fallback.
 */
package com.amazon.avod.dash.config.miyagi;

import com.amazon.avod.content.dash.quality.heuristic.HeuristicsGraph;
import com.amazon.avod.content.dash.quality.heuristic.ReviewDownloadProgressStrategy;
import com.amazon.avod.content.dash.quality.heuristic.TimeoutStrategy;
import com.amazon.avod.content.dash.quality.heuristic.shortbuffer.NativeShortBufferHeuristicsConfig;
import com.amazon.avod.util.PlayerDLog;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Overridable config for the native short buffer heuristics.
 *
 * Will initialize values first using those provided in {@link NativeShortBufferHeuristicsConfig},
 * and then overriding from the given config values if present.
 */
class FixedNativeShortBufferHeuristicsConfig extends HeuristicsConfigBase implements NativeShortBufferHeuristicsConfig {
    /**
     * Per-type concurrent download request counts, resolved once in the constructor from sbh_ keys
     * and never changed afterwards.
     */
    private final int mAudioSubtitleConcurrentDownloadRequests;
    private final int mVideoConcurrentDownloadRequests;
    private final int mNumberOfFutureFragmentsToCheck;
    /**
     * Timeout and reserved-time fields are in nanoseconds and parsed with Long.parseLong, so a
     * configured value must be a plain integer such as 2000000000; a value like 2.5e9 fails
     * parsing and the default is kept.
     */
    private final long mAudioSubtitleDownloadTimeoutNanos;
    private final long mMinVideoDownloadTimeoutNanos;
    private final long mMaxVideoDownloadTimeoutNanos;
    private final long mVideoDownloadReservedTimeNanos;
    /**
     * Confidence fields are parsed with Float.parseFloat, and each is read on its own, so the
     * constructor does not compare min, max, start or step against each other.
     */
    private final float mMinConfidence;
    private final float mMaxConfidence;
    private final float mStartConfidence;
    private final float mConfidenceStep;
    private final float mFragmentSizeOverhead;
    /**
     * Graph settings keep X and Y together in one HeuristicsGraph, so an override replaces both
     * axes at once and the default arrays are only ever used as a pair.
     */
    private final HeuristicsGraph mBufferDurationMillisToDrainedBandwidthRatioGraph;
    private final HeuristicsGraph mBandwidthKbpsToDrainedBandwidthRatioGraph;
    /**
     * Bits per second, unlike the kbps axes of the bandwidth graphs.
     */
    private final int mStartVideoBitrateBitsPerSecond;
    private final HeuristicsGraph mBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying;
    private final long mUnReviewTimeNanos;
    private final long mVideoDownloadTimeoutWhenNotPlayingNanos;
    private final int mNumberOfLatencySamples;
    /**
     * Stored as the raw configured string; it is checked against the enum only in the matching
     * getValidated method, so an unknown name survives construction.
     */
    private final String mTimeoutCalculationStrategy;
    private final String mReviewDownloadProgressStrategy;
    /**
     * Milliseconds, unlike the nanosecond timeout fields above.
     */
    private final long mBufferThresholdToRestrictConcurrentDownloadsMillis;

    /**
     * Constructs new instance from appLoadValues and overrides from sessionSettingsValues and debugValues if present.
     *
     * @param debugValues Debug overrides, taking priority over all other values
     * @param sessionSettingsValues Session settings overrides, taking priority over appLoadValues
     * @param appLoadValues Base config values
     * @param defaultConfig Defaults used where no value is configured
     */
    FixedNativeShortBufferHeuristicsConfig(
            @Nullable final Map<String, String> debugValues,
            @Nullable final Map<String, String> sessionSettingsValues,
            @Nonnull final Map<String, String> appLoadValues,
            @Nonnull final NativeShortBufferHeuristicsConfig defaultConfig) {
        // Must run before any field is read: the base constructor builds the merged key map that
        // every getXConfigValue call below looks up.
        super(debugValues, sessionSettingsValues, appLoadValues);

        // Each lookup takes the highest-priority string for the key and falls back to the
        // defaultConfig getter only if the key is absent or unparseable. The map keeps just one
        // string per key, so with session value 3 and debug value x for this key, parseInt fails
        // on x and the default is returned, not 3.
        mAudioSubtitleConcurrentDownloadRequests = getIntegerConfigValue("sbh_audioSubtitleConcurrentDownloadRequests",
                defaultConfig.getAudioSubtitleConcurrentDownloadRequests());
        mVideoConcurrentDownloadRequests = getIntegerConfigValue("sbh_videoConcurrentDownloadRequests",
                defaultConfig.getVideoConcurrentDownloadRequests());
        mNumberOfFutureFragmentsToCheck = getIntegerConfigValue("sbh_numberOfFutureFragmentsToCheck",
                defaultConfig.getNumberOfFutureFragmentsToCheck());
        mAudioSubtitleDownloadTimeoutNanos = getLongConfigValue("sbh_audioSubtitleDownloadTimeoutNanos",
                defaultConfig.getAudioSubtitleDownloadTimeoutNanos());
        mMinVideoDownloadTimeoutNanos = getLongConfigValue("sbh_minVideoDownloadTimeoutNanos",
                defaultConfig.getMinVideoDownloadTimeoutNanos());
        mMaxVideoDownloadTimeoutNanos = getLongConfigValue("sbh_maxVideoDownloadTimeoutNanos",
                defaultConfig.getMaxVideoDownloadTimeoutNanos());
        mVideoDownloadReservedTimeNanos = getLongConfigValue("sbh_videoDownloadReservedTimeNanos",
                defaultConfig.getVideoDownloadReservedTimeNanos());
        mMinConfidence = getFloatConfigValue("sbh_minConfidence",
                defaultConfig.getMinConfidence());
        mMaxConfidence = getFloatConfigValue("sbh_maxConfidence",
                defaultConfig.getMaxConfidence());
        mStartConfidence = getFloatConfigValue("sbh_startConfidence",
                defaultConfig.getStartConfidence());
        mConfidenceStep = getFloatConfigValue("sbh_confidenceStep",
                defaultConfig.getConfidenceStep());
        mFragmentSizeOverhead = getFloatConfigValue("sbh_fragmentSizeOverhead",
                defaultConfig.getFragmentSizeOverhead());
        // The key's string is parsed by HeuristicsGraph.parseHeuristicsGraphFromString; if parsing
        // throws IllegalArgumentException or yields no X values, a new graph is built from the
        // default X and Y arrays.
        mBufferDurationMillisToDrainedBandwidthRatioGraph
                = getHeuristicsGraphConfigValue("sbh_bufferDurationMillisToDrainedBandwidthRatioGraph",
                defaultConfig.getBufferDurationMillisToDrainedBandwidthRatioXVvalue(),
                defaultConfig.getBufferDurationMillisToDrainedBandwidthRatioYVvalue()
        );
        mBandwidthKbpsToDrainedBandwidthRatioGraph
                = getHeuristicsGraphConfigValue("sbh_bandwidthKbpsToDrainedBandwidthRatioGraph",
                defaultConfig.getBandwidthKbpsToDrainedBandwidthRatioGraphXValue(),
                defaultConfig.getBandwidthKbpsToDrainedBandwidthRatioGraphYValue()
        );
        mStartVideoBitrateBitsPerSecond = getIntegerConfigValue("sbh_startVideoBitrateBitsPerSecond",
                defaultConfig.getStartVideoBitrateBitsPerSecond());
        mBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying
                = getHeuristicsGraphConfigValue("sbh_bandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying",
                defaultConfig.getBandwidthKbpsToDrainedBandwidthRatioWhenNotPlayingXValue(),
                defaultConfig.getBandwidthKbpsToDrainedBandwidthRatioWhenNotPlayingYValue()
        );
        mUnReviewTimeNanos = getLongConfigValue("sbh_unReviewTimeNanos",
                defaultConfig.getUnReviewTimeNanos());
        mVideoDownloadTimeoutWhenNotPlayingNanos = getLongConfigValue("sbh_videoDownloadTimeoutWhenNotPlayingNanos",
                defaultConfig.getVideoDownloadTimeoutWhenNotPlayingNanos());
        mNumberOfLatencySamples = getIntegerConfigValue("sbh_numberOfLatencySamples",
                defaultConfig.getNumberOfLatencySamples());
        // Strategy names come from getStringConfigValue with a default, which throws
        // NullPointerException if the defaultConfig getter returns null, even when an override
        // exists.
        mTimeoutCalculationStrategy = getStringConfigValue("sbh_timeoutCalculationStrategy",
                defaultConfig.getTimeoutCalculationStrategy());
        mReviewDownloadProgressStrategy = getStringConfigValue("sbh_reviewDownloadProgressStrategy",
                defaultConfig.getReviewDownloadProgressStrategy());
        mBufferThresholdToRestrictConcurrentDownloadsMillis = getLongConfigValue("sbh_bufferThresholdToRestrictConcurrentDownloadsMillis",
                defaultConfig.getBufferThresholdToRestrictConcurrentDownloadsMillis());
    }

    @Override
    public int getAudioSubtitleConcurrentDownloadRequests() {
        return mAudioSubtitleConcurrentDownloadRequests;
    }

    @Override
    public int getVideoConcurrentDownloadRequests() {
        return mVideoConcurrentDownloadRequests;
    }

    @Override
    public int getNumberOfFutureFragmentsToCheck() {
        return mNumberOfFutureFragmentsToCheck;
    }

    @Override
    public long getAudioSubtitleDownloadTimeoutNanos() {
        return mAudioSubtitleDownloadTimeoutNanos;
    }

    @Override
    public long getMinVideoDownloadTimeoutNanos() {
        return mMinVideoDownloadTimeoutNanos;
    }

    @Override
    public long getMaxVideoDownloadTimeoutNanos() {
        return mMaxVideoDownloadTimeoutNanos;
    }

    @Override
    public long getVideoDownloadReservedTimeNanos() {
        return mVideoDownloadReservedTimeNanos;
    }

    @Override
    public float getMinConfidence() {
        return mMinConfidence;
    }

    @Override
    public float getMaxConfidence() {
        return mMaxConfidence;
    }

    @Override
    public float getStartConfidence() {
        return mStartConfidence;
    }

    @Override
    public float getConfidenceStep() {
        return mConfidenceStep;
    }

    @Override
    public float getFragmentSizeOverhead() {
        return mFragmentSizeOverhead;
    }

    /**
     * Both axis getters of a graph read the same HeuristicsGraph object, so X and Y always come
     * from one parse or one default pair.
     */
    @Override
    public double[] getBufferDurationMillisToDrainedBandwidthRatioXVvalue() {
        return mBufferDurationMillisToDrainedBandwidthRatioGraph.getXValues();
    }

    @Override
    public double[] getBufferDurationMillisToDrainedBandwidthRatioYVvalue() {
        return mBufferDurationMillisToDrainedBandwidthRatioGraph.getYValues();
    }

    @Override
    public double[] getBandwidthKbpsToDrainedBandwidthRatioGraphXValue() {
        return mBandwidthKbpsToDrainedBandwidthRatioGraph.getXValues();
    }

    @Override
    public double[] getBandwidthKbpsToDrainedBandwidthRatioGraphYValue() {
        return mBandwidthKbpsToDrainedBandwidthRatioGraph.getYValues();
    }

    @Override
    public int getStartVideoBitrateBitsPerSecond() {
        return mStartVideoBitrateBitsPerSecond;
    }

    @Override
    public double[] getBandwidthKbpsToDrainedBandwidthRatioWhenNotPlayingXValue() {
        return mBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying.getXValues();
    }

    @Override
    public double[] getBandwidthKbpsToDrainedBandwidthRatioWhenNotPlayingYValue() {
        return mBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying.getYValues();
    }

    @Override
    public long getUnReviewTimeNanos() {
        return mUnReviewTimeNanos;
    }

    @Override
    public long getVideoDownloadTimeoutWhenNotPlayingNanos() {
        return mVideoDownloadTimeoutWhenNotPlayingNanos;
    }

    @Override
    public int getNumberOfLatencySamples() {
        return mNumberOfLatencySamples;
    }

    @Nonnull
    @Override
    public String getTimeoutCalculationStrategy() {
        return mTimeoutCalculationStrategy;
    }

    /**
     * Converts the stored name to a TimeoutStrategy ordinal on every call, so callers depend on
     * the enum's declaration order. Enum.valueOf needs the exact constant name: BUFFERED_DURATION
     * maps to its own ordinal, while buffered_duration throws IllegalArgumentException, is logged,
     * and yields the BUFFERED_DURATION ordinal. A null name throws NullPointerException and takes
     * the same path.
     */
    @Override
    public int getValidatedTimeoutStrategy() {
        try {
            return TimeoutStrategy.valueOf(getTimeoutCalculationStrategy()).ordinal();
        } catch (final NullPointerException | IllegalArgumentException e) {
            PlayerDLog.exceptionf(e, "Unable to get timeout strategy from config, returning default");
            return TimeoutStrategy.BUFFERED_DURATION.ordinal();
        }
    }

    @Nonnull
    @Override
    public String getReviewDownloadProgressStrategy() {
        return mReviewDownloadProgressStrategy;
    }

    /**
     * Same conversion as getValidatedTimeoutStrategy but for ReviewDownloadProgressStrategy,
     * falling back to EARLY_REVIEW_DOWNLOAD_PROGRESS; an invalid name is logged again on each
     * call.
     */
    @Override
    public int getValidatedReviewDownloadProgressStrategy() {
        try {
            return ReviewDownloadProgressStrategy.valueOf(getReviewDownloadProgressStrategy()).ordinal();
        } catch (final NullPointerException | IllegalArgumentException e) {
            PlayerDLog.exceptionf(e, "Unable to get review download progress strategy from config, returning default");
            return ReviewDownloadProgressStrategy.EARLY_REVIEW_DOWNLOAD_PROGRESS.ordinal();
        }
    }

    /**
     * Returned in milliseconds as read, with no conversion to nanoseconds.
     */
    @Override
    public long getBufferThresholdToRestrictConcurrentDownloadsMillis() {
        return mBufferThresholdToRestrictConcurrentDownloadsMillis;
    }
}
