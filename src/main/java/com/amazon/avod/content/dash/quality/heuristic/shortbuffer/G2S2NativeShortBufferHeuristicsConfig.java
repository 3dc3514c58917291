/*
 * Adapts the singleton ShortBufferHeuristicsConfig to NativeShortBufferHeuristicsConfig by
 * reducing every value to primitives or strings. TimeSpan durations become nanoseconds, or
 * milliseconds for one threshold. Each graph is split into separate X and Y arrays, and enums
 * become names or ordinals. Nothing is cached here: each getter reads the wrapped config at call
 * time. The two getValidated methods turn a configured enum back into an ordinal and fall back to
 * a fixed default when the name cannot be resolved.
 */
package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import com.amazon.avod.content.dash.quality.heuristic.ReviewDownloadProgressStrategy;
import com.amazon.avod.content.dash.quality.heuristic.TimeoutStrategy;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;

public class G2S2NativeShortBufferHeuristicsConfig implements NativeShortBufferHeuristicsConfig {

    /**
     * Set once in the constructor; every getter delegates to it.
     */
    private final ShortBufferHeuristicsConfig mConfig;

    /**
     * Holder idiom: the JVM initialises this class once, on the first getInstance call, even with
     * concurrent callers. ShortBufferHeuristicsConfig.getInstance() is therefore fetched at that
     * moment and kept.
     */
    private static class SingletonHolder {
        private static final G2S2NativeShortBufferHeuristicsConfig INSTANCE =
            new G2S2NativeShortBufferHeuristicsConfig(ShortBufferHeuristicsConfig.getInstance());
    }

    public static G2S2NativeShortBufferHeuristicsConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private G2S2NativeShortBufferHeuristicsConfig(final ShortBufferHeuristicsConfig config) {
        this.mConfig = config;
    }

    @Override
    public int getAudioSubtitleConcurrentDownloadRequests() {
        return mConfig.getAudioSubtitleConcurrentDownloadRequests();
    }

    @Override
    public int getVideoConcurrentDownloadRequests() {
        return mConfig.getVideoConcurrentDownloadRequests();
    }

    @Override
    public int getNumberOfFutureFragmentsToCheck() {
        return mConfig.getNumberOfFutureFragmentsToCheck();
    }

    /**
     * Durations are flattened to nanosecond longs, and each one is recomputed from the TimeSpan on
     * every call.
     */
    @Override
    public long getAudioSubtitleDownloadTimeoutNanos() {
        return mConfig.getAudioSubtitleDownloadTimeout().getTotalNanoSeconds();
    }

    @Override
    public long getMinVideoDownloadTimeoutNanos() {
        return mConfig.getMinVideoDownloadTimeout().getTotalNanoSeconds();
    }

    @Override
    public long getMaxVideoDownloadTimeoutNanos() {
        return mConfig.getMaxVideoDownloadTimeout().getTotalNanoSeconds();
    }

    @Override
    public long getVideoDownloadReservedTimeNanos() {
        return mConfig.getVideoDownloadReservedTime().getTotalNanoSeconds();
    }

    @Override
    public float getMinConfidence() {
        return mConfig.getMinConfidence();
    }

    @Override
    public float getMaxConfidence() {
        return mConfig.getMaxConfidence();
    }

    @Override
    public float getStartConfidence() {
        return mConfig.getStartConfidence();
    }

    @Override
    public float getConfidenceStep() {
        return mConfig.getConfidenceStep();
    }

    @Override
    public float getFragmentSizeOverhead() {
        return mConfig.getFragmentSizeOverhead();
    }

    /**
     * Each graph is handed over as two arrays from separate getters: X values here, Y values from
     * the matching YVvalue method.
     */
    @Override
    public double[] getBufferDurationMillisToDrainedBandwidthRatioXVvalue() {
        return mConfig.getBufferDurationMillisToDrainedBandwidthRatioGraph().getXValues();
    }

    @Override
    public double[] getBufferDurationMillisToDrainedBandwidthRatioYVvalue() {
        return mConfig.getBufferDurationMillisToDrainedBandwidthRatioGraph().getYValues();
    }

    @Override
    public double[] getBandwidthKbpsToDrainedBandwidthRatioGraphXValue() {
        return mConfig.getBandwidthKbpsToDrainedBandwidthRatioGraph().getXValues();
    }

    @Override
    public double[] getBandwidthKbpsToDrainedBandwidthRatioGraphYValue() {
        return  mConfig.getBandwidthKbpsToDrainedBandwidthRatioGraph().getYValues();
    }

    @Override
    public int getStartVideoBitrateBitsPerSecond() {
        return mConfig.getStartVideoBitrateBitsPerSecond();
    }

    @Override
    public double[] getBandwidthKbpsToDrainedBandwidthRatioWhenNotPlayingXValue() {
        return mConfig.getBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying().getXValues();
    }

    @Override
    public double[] getBandwidthKbpsToDrainedBandwidthRatioWhenNotPlayingYValue() {
        return mConfig.getBandwidthKbpsToDrainedBandwidthRatioGraphWhenNotPlaying().getYValues();
    }

    @Override
    public long getUnReviewTimeNanos() {
        return mConfig.getUnReviewTime().getTotalNanoSeconds();
    }

    @Override
    public long getVideoDownloadTimeoutWhenNotPlayingNanos() {
        return mConfig.getVideoDownloadTimeoutWhenNotPlaying().getTotalNanoSeconds();
    }

    @Override
    public int getNumberOfLatencySamples() {
        return mConfig.getNumberOfLatencySamples();
    }

    @Nonnull
    @Override
    public String getTimeoutCalculationStrategy() {
        // If the config returns a null enum, name() throws NullPointerException here;
        // getValidatedTimeoutStrategy catches it.
        return mConfig.getTimeoutCalculationStrategy().name();
    }

    @Override
    public int getValidatedTimeoutStrategy() {
        try {
            // A round trip from name back to TimeoutStrategy. A name with no matching constant
            // throws IllegalArgumentException. The value returned is the constant's declaration
            // position, so reordering TimeoutStrategy changes the number handed out.
            return TimeoutStrategy.valueOf(getTimeoutCalculationStrategy()).ordinal();
        } catch (NullPointerException | IllegalArgumentException e) {
            // Only NullPointerException and IllegalArgumentException are caught; they are logged
            // and replaced by the BUFFERED_DURATION ordinal.
            PlayerDLog.exceptionf(e, "Unable to get timeout strategy from config, returning default");
            return TimeoutStrategy.BUFFERED_DURATION.ordinal();
        }
    }

    @Nonnull
    @Override
    public String getReviewDownloadProgressStrategy() {
        return mConfig.getReviewDownloadProgressStrategy().name();
    }

    @Override
    public int getValidatedReviewDownloadProgressStrategy() {
        try {
            // Same round trip and fallback as the timeout strategy, but with
            // ReviewDownloadProgressStrategy and EARLY_REVIEW_DOWNLOAD_PROGRESS as the default.
            return ReviewDownloadProgressStrategy.valueOf(getReviewDownloadProgressStrategy()).ordinal();
        } catch (NullPointerException | IllegalArgumentException e) {
            PlayerDLog.exceptionf(e, "Unable to get review download progress strategy from config, returning default");
            return ReviewDownloadProgressStrategy.EARLY_REVIEW_DOWNLOAD_PROGRESS.ordinal();
        }
    }

    @Override
    public long getBufferThresholdToRestrictConcurrentDownloadsMillis() {
        // The only duration here exposed in milliseconds rather than nanoseconds.
        return mConfig.getBufferThresholdToRestrictConcurrentDownloads().getTotalMilliseconds();
    }
}
