package com.amazon.avod.content.dash.quality.heuristic;

import javax.annotation.Nonnull;

/**
 * Exposes the download configuration values used by heuristics.
 */
public interface DownloadConfig {
    int getBandwidthAverageObservationWindow();
    int getBandwidthAverageSamplingWindow();
    int getBandwidthBaselineSampleWindow();
    int getBandwidthStdDevObservationWindow();
    int getBandwidthStdDevSamplingWindow();
    int getBandwidthUpgradeSampleWindow();
    int getBaselineFragmentOffset();
    double getBaselineShare();
    int getConsumptionHeadPadding();
    int getFragmentDownloadAttemptInfoRetention();
    int getFragmentDownloadInfoRetention();
    int getLatencyAverageObservationWindow();
    int getLatencyAverageSamplingWindow();
    int getLatencyStdDevObservationWindow();
    int getLatencyStdDevSamplingWindow();
    int getMinPercentToContinueDownload();
    int getScaleFactorForBonusTimeout();
    double getUpgradeTolerableRate();
    int getMinAverageBandwidthToLoad();
    int getMaxAverageBandwidthToLoad();
    /**
     * Head-room share comes as a step plus lower and upper bounds. Nothing here checks that min is
     * at most max.
     */
    double getHeadRoomShareStep();
    double getMinHeadRoomShare();
    double getMaxHeadRoomShare();
    /**
     * Must never return null. Paired with getValidatedTimeoutStrategy, which gives the strategy as
     * an int.
     */
    @Nonnull String getTimeoutCalculationStrategy();
    int getValidatedTimeoutStrategy();
    int getMaxFutureIndexDownloadLimit();

    // front buffer fullness at which download progress is reviewed
    int getFrontBufferFullnessForReviewDownloadProgress();
    // Name of the strategy
    @Nonnull String getReviewDownloadProgressStrategy();
    // Integer of the strategy
    int getValidatedReviewDownloadProgressStrategy();

    /**
     * Returns the maximum number of concurrent downloads
     */
    int getMaxConcurrentRequests();
}
