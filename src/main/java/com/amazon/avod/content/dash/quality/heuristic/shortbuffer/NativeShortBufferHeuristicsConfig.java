package com.amazon.avod.content.dash.quality.heuristic.shortbuffer;

import javax.annotation.Nonnull;

/**
 * Configurations needed by native short buffer heuristics.
 */
public interface NativeShortBufferHeuristicsConfig {

    /**
     * Durations are in nanoseconds, except getBufferThresholdToRestrictConcurrentDownloadsMillis,
     * which is in milliseconds.
     */
    int getAudioSubtitleConcurrentDownloadRequests();

    int getVideoConcurrentDownloadRequests();

    int getNumberOfFutureFragmentsToCheck();

    long getAudioSubtitleDownloadTimeoutNanos();

    long getMinVideoDownloadTimeoutNanos();

    long getMaxVideoDownloadTimeoutNanos();

    long getVideoDownloadReservedTimeNanos();

    float getMinConfidence();

    float getMaxConfidence();

    float getStartConfidence();

    float getConfidenceStep();

    float getFragmentSizeOverhead();

    /**
     * Graphs are passed as separate X and Y arrays, and each X method has a matching Y method for
     * the same graph.
     */
    double[] getBufferDurationMillisToDrainedBandwidthRatioXVvalue();

    double[] getBufferDurationMillisToDrainedBandwidthRatioYVvalue();

    double[] getBandwidthKbpsToDrainedBandwidthRatioGraphXValue();

    double[] getBandwidthKbpsToDrainedBandwidthRatioGraphYValue();

    int getStartVideoBitrateBitsPerSecond();

    double[] getBandwidthKbpsToDrainedBandwidthRatioWhenNotPlayingXValue();

    double[] getBandwidthKbpsToDrainedBandwidthRatioWhenNotPlayingYValue();

    long getUnReviewTimeNanos();

    long getVideoDownloadTimeoutWhenNotPlayingNanos();

    int getNumberOfLatencySamples();

    /**
     * Unvalidated strategy name; the native side should use getValidatedTimeoutStrategy.
     */
    @Nonnull
    String getTimeoutCalculationStrategy();

    /**
     * @return The enum ordinal of the timeout calculation strategy to be used by the native side, if the
     * configured strategy is not valid it returns the enum ordinal of the default value.
     */
    int getValidatedTimeoutStrategy();

    /**
     * Unvalidated strategy name; the native side should use
     * getValidatedReviewDownloadProgressStrategy.
     */
    @Nonnull
    String getReviewDownloadProgressStrategy();

    /**
     * @return The enum ordinal of the review download progress strategy to be used by the native side, if the
     * configured strategy is not valid it returns the enum ordinal of the default value.
     */
    int getValidatedReviewDownloadProgressStrategy();

    long getBufferThresholdToRestrictConcurrentDownloadsMillis();
}
