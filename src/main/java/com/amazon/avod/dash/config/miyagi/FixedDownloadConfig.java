/*
 * Resolves the download scheduler's tuning values once, at construction. Each field is looked up
 * by its key through the base class's typed getters over the three config maps, with the matching
 * getter of defaultConfig as the default argument. After that, every plain getter returns its
 * stored field unchanged. Two bandwidth values are stored in bytes but keyed in kilobits, so they
 * are converted on the way in and on the way out. The two strategy settings are kept as raw
 * strings and are mapped onto enum ordinals only when the getValidated methods are called; those
 * methods log and fall back to a fixed constant when the string names no constant.
 */
package com.amazon.avod.dash.config.miyagi;

import com.amazon.avod.content.dash.quality.heuristic.DownloadConfig;
import com.amazon.avod.content.dash.quality.heuristic.ReviewDownloadProgressStrategy;
import com.amazon.avod.content.dash.quality.heuristic.TimeoutStrategy;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Fixed configuration for the {@link DownloadConfig}, where all of the
 * values are fixed when this config is constructed.
 */
class FixedDownloadConfig extends HeuristicsConfigBase implements DownloadConfig {

    /**
     * Scheduler and retention limits, read from the scheduler_ and retention_ keys;
     * mMaxFutureIndexDownloadLimit comes from scheduler_maxFutureDownloadFragments, not from a key
     * matching its own name.
     */
    private final int mMaxConcurrentRequests;
    private final int mMaxFutureIndexDownloadLimit;
    private final int mFragmentDownloadInfoRetention;
    private final int mFragmentDownloadAttemptInfoRetention;

    /**
     * Predictor windows: each ObservationWindow field is read from a key ending in RequestWindow,
     * and each SamplingWindow field from a key ending in FragmentWindow, which matters when
     * searching config for these names.
     */
    private final int mBandwidthAverageObservationWindow;
    private final int mBandwidthAverageSamplingWindow;
    private final int mBandwidthStdDevObservationWindow;
    private final int mBandwidthStdDevSamplingWindow;
    private final int mLatencyAverageObservationWindow;
    private final int mLatencyAverageSamplingWindow;
    private final int mLatencyStdDevObservationWindow;
    private final int mLatencyStdDevSamplingWindow;
    /**
     * Stored in bytes, even though the keys that feed them are in kilobits.
     */
    private final int mMinAverageBandwidthToLoad;
    private final int mMaxAverageBandwidthToLoad;
    private final double mMinHeadRoomShare;
    private final double mMaxHeadRoomShare;
    private final double mHeadRoomShareStep;
    private final double mBaselineShare;
    /**
     * Read from scheduler_upgradeOffsetFragments, and mConsumptionHeadPadding below from
     * scheduler_upgradeEmptyBufferSkipCountFragments, so these key names do not follow the field
     * names.
     */
    private final int mBaselineFragmentOffset;
    private final double mUpgradeTolerableRate;
    private final int mConsumptionHeadPadding;

    private final int mBandwidthBaselineSampleWindow;
    private final int mBandwidthUpgradeSampleWindow;

    /**
     * Raw strings as configured; they are not checked against their enums here, so an unknown name
     * is stored as is and is caught only by the getValidated methods.
     */
    private final String mTimeoutCalculationStrategy;
    private final String mReviewDownloadProgressStrategy;
    private final int mFrontBufferFullnessForReviewDownloadProgress;

    private final int mMinPercentToContinueDownload;
    private final int mScaleFactorForBonusTimeout;

    /**
     * Every field is final and set exactly once here, after the base constructor has received the
     * maps the lookups read; defaultConfig is consulted only during this call.
     */
    FixedDownloadConfig(final Map<String, String> faroConfig,
                        final Map<String, String> maestroConfig,
                        final Map<String, String> chikooConfig,
                        final DownloadConfig defaultConfig) {
        super(faroConfig, maestroConfig, chikooConfig);

        mMaxConcurrentRequests = getIntegerConfigValue(
                "scheduler_maxConcurrentRequests", defaultConfig.getMaxConcurrentRequests());
        mMaxFutureIndexDownloadLimit = getIntegerConfigValue(
                "scheduler_maxFutureDownloadFragments", defaultConfig.getMaxFutureIndexDownloadLimit());
        mFragmentDownloadInfoRetention = getIntegerConfigValue(
                "retention_fragmentsToRetain", defaultConfig.getFragmentDownloadInfoRetention());
        mFragmentDownloadAttemptInfoRetention = getIntegerConfigValue(
                "retention_requestsPerFragmentToRetain", defaultConfig.getFragmentDownloadAttemptInfoRetention());

        mBandwidthAverageObservationWindow = getIntegerConfigValue(
                "bandwidthPredictor_averageRequestWindow", defaultConfig.getBandwidthAverageObservationWindow());
        mBandwidthAverageSamplingWindow = getIntegerConfigValue(
                "bandwidthPredictor_averageFragmentWindow", defaultConfig.getBandwidthAverageSamplingWindow());
        mBandwidthStdDevObservationWindow = getIntegerConfigValue(
                "bandwidthPredictor_stdDevRequestWindow", defaultConfig.getBandwidthStdDevObservationWindow());
        mBandwidthStdDevSamplingWindow = getIntegerConfigValue(
                "bandwidthPredictor_stdDevFragmentWindow", defaultConfig.getBandwidthStdDevSamplingWindow());
        mLatencyAverageObservationWindow = getIntegerConfigValue(
                "latencyPredictor_averageRequestWindow", defaultConfig.getLatencyAverageObservationWindow());
        mLatencyAverageSamplingWindow = getIntegerConfigValue(
                "latencyPredictor_averageFragmentWindow", defaultConfig.getLatencyAverageSamplingWindow());
        mLatencyStdDevObservationWindow = getIntegerConfigValue(
                "latencyPredictor_stdDevRequestWindow", defaultConfig.getLatencyStdDevObservationWindow());
        mLatencyStdDevSamplingWindow = getIntegerConfigValue(
                "latencyPredictor_stdDevFragmentWindow", defaultConfig.getLatencyStdDevSamplingWindow());

        // The key holds kilobits (its name says Kbps) while the field holds bytes. The default in
        // bytes is converted to kilobits and narrowed to int to match the key's unit, then
        // whichever integer the lookup yields is converted back to bytes and narrowed again.
        // Changing either conversion alone would make configured and default values disagree by
        // the conversion factor.
        mMinAverageBandwidthToLoad = (int) DataUnit.KILOBITS.toBytes(
                getIntegerConfigValue(
                        "bandwidthPredictor_minStartingBandwidthKbps", (int) DataUnit.BYTES.toKiloBits(
                                defaultConfig.getMinAverageBandwidthToLoad())));
        // Uses the same kilobit-to-byte round trip as the minimum above, so both bounds end up in
        // bytes.
        mMaxAverageBandwidthToLoad = (int) DataUnit.KILOBITS.toBytes(
                getIntegerConfigValue(
                        "bandwidthPredictor_maxStartingBandwidthKbps", (int) DataUnit.BYTES.toKiloBits(
                                defaultConfig.getMaxAverageBandwidthToLoad())));

        mMinHeadRoomShare = getDoubleConfigValue(
                "bandwidthPredictor_minBandwidthHeadroomFactor", defaultConfig.getMinHeadRoomShare());
        mMaxHeadRoomShare = getDoubleConfigValue(
                "bandwidthPredictor_maxBandwidthHeadroomFactor", defaultConfig.getMaxHeadRoomShare());
        mHeadRoomShareStep = getDoubleConfigValue(
                "bandwidthPredictor_bandwidthHeadroomStepFactor", defaultConfig.getHeadRoomShareStep());
        mBaselineShare = getDoubleConfigValue("bandwidthPredictor_bandwidthBaselineFactor", defaultConfig.getBaselineShare());
        mBaselineFragmentOffset = getIntegerConfigValue("scheduler_upgradeOffsetFragments", defaultConfig.getBaselineFragmentOffset());
        mUpgradeTolerableRate = getDoubleConfigValue("download_upgradeTolerableRate", defaultConfig.getUpgradeTolerableRate());
        mConsumptionHeadPadding = getIntegerConfigValue("scheduler_upgradeEmptyBufferSkipCountFragments", defaultConfig.getConsumptionHeadPadding());
        mBandwidthBaselineSampleWindow = getIntegerConfigValue("download_bandwidthBaselineSampleWindow", defaultConfig.getBandwidthBaselineSampleWindow());
        mBandwidthUpgradeSampleWindow = getIntegerConfigValue("download_bandwidthUpgradeSampleWindow", defaultConfig.getBandwidthUpgradeSampleWindow());
        mTimeoutCalculationStrategy = getStringConfigValue("download_timeoutCalculationStrategy", defaultConfig.getTimeoutCalculationStrategy());
        mReviewDownloadProgressStrategy = getStringConfigValue("download_reviewDownloadProgressStrategy", defaultConfig.getReviewDownloadProgressStrategy());
        mFrontBufferFullnessForReviewDownloadProgress =
                getIntegerConfigValue("download_frontBufferFullnessForReviewDownloadProgress", defaultConfig.getFrontBufferFullnessForReviewDownloadProgress());
        mMinPercentToContinueDownload = getIntegerConfigValue("download_minPercentToContinueDownload", defaultConfig.getMinPercentToContinueDownload());
        mScaleFactorForBonusTimeout = getIntegerConfigValue("download_scaleFactorForBonusTimeout", defaultConfig.getScaleFactorForBonusTimeout());
    }

    /**
     * Each plain getter below returns the value fixed in the constructor; none of them reads the
     * config maps again.
     */
    @Override
    public int getMaxConcurrentRequests() {
        return mMaxConcurrentRequests;
    }

    @Override
    public int getMaxFutureIndexDownloadLimit() {
        return mMaxFutureIndexDownloadLimit;
    }

    @Override
    public int getFragmentDownloadInfoRetention() {
        return mFragmentDownloadInfoRetention;
    }

    @Override
    public int getFragmentDownloadAttemptInfoRetention() {
        return mFragmentDownloadAttemptInfoRetention;
    }

    @Override
    public int getBandwidthAverageObservationWindow() {
        return mBandwidthAverageObservationWindow;
    }

    @Override
    public int getBandwidthAverageSamplingWindow() {
        return mBandwidthAverageSamplingWindow;
    }

    @Override
    public int getBandwidthStdDevObservationWindow() {
        return mBandwidthStdDevObservationWindow;
    }

    @Override
    public int getBandwidthStdDevSamplingWindow() {
        return mBandwidthStdDevSamplingWindow;
    }

    @Override
    public int getLatencyAverageObservationWindow() {
        return mLatencyAverageObservationWindow;
    }

    @Override
    public int getLatencyAverageSamplingWindow() {
        return mLatencyAverageSamplingWindow;
    }

    @Override
    public int getLatencyStdDevObservationWindow() {
        return mLatencyStdDevObservationWindow;
    }

    @Override
    public int getLatencyStdDevSamplingWindow() {
        return mLatencyStdDevSamplingWindow;
    }

    /**
     * Returns bytes, not the kilobits configured under
     * bandwidthPredictor_minStartingBandwidthKbps.
     */
    @Override
    public int getMinAverageBandwidthToLoad() {
        return mMinAverageBandwidthToLoad;
    }

    @Override
    public int getMaxAverageBandwidthToLoad() {
        return mMaxAverageBandwidthToLoad;
    }

    @Override
    public double getMinHeadRoomShare() {
        return mMinHeadRoomShare;
    }

    @Override
    public double getMaxHeadRoomShare() {
        return mMaxHeadRoomShare;
    }

    @Override
    public double getHeadRoomShareStep() {
        return mHeadRoomShareStep;
    }

    @Override
    public double getBaselineShare() {
        return mBaselineShare;
    }

    @Override
    public int getBaselineFragmentOffset() {
        return mBaselineFragmentOffset;
    }

    @Override
    public double getUpgradeTolerableRate() {
        return mUpgradeTolerableRate;
    }

    @Override
    public int getConsumptionHeadPadding() {
        return mConsumptionHeadPadding;
    }

    @Override
    public int getBandwidthBaselineSampleWindow() {
        return mBandwidthBaselineSampleWindow;
    }

    @Override
    public int getBandwidthUpgradeSampleWindow() {
        return mBandwidthUpgradeSampleWindow;
    }

    /**
     * Returns the raw configured name, which may match no TimeoutStrategy constant; callers that
     * need a usable value go through getValidatedTimeoutStrategy.
     */
    @Nonnull
    @Override
    public String getTimeoutCalculationStrategy() {
        return mTimeoutCalculationStrategy;
    }

    /**
     * Maps the stored name onto a TimeoutStrategy with exact, case-sensitive Enum.valueOf and
     * returns its ordinal, so the result depends on the enum's declaration order: reordering its
     * constants changes the ints callers see. A null name raises NullPointerException and an
     * unknown one, such as a lowercase spelling, raises IllegalArgumentException; both are logged
     * and FRAGMENT_DURATION's ordinal is returned. Nothing is cached, so an invalid name is parsed
     * and logged again on every call.
     */
    @Override
    public int getValidatedTimeoutStrategy() {
        try {
            return TimeoutStrategy.valueOf(getTimeoutCalculationStrategy()).ordinal();
        } catch (NullPointerException | IllegalArgumentException e) {
            PlayerDLog.exceptionf(e, "Unable to get timeout strategy from config, returning default");
            return TimeoutStrategy.FRAGMENT_DURATION.ordinal();
        }
    }

    /**
     * Raw configured name, unvalidated, in the same way as getTimeoutCalculationStrategy.
     */
    @Nonnull
    @Override
    public String getReviewDownloadProgressStrategy() {
        return mReviewDownloadProgressStrategy;
    }

    /**
     * Follows the same parse-or-default pattern as getValidatedTimeoutStrategy, against
     * ReviewDownloadProgressStrategy; when the name is null or unknown, the failure is logged and
     * NO_REVIEW_DOWNLOAD_PROGRESS's ordinal is returned.
     */
    @Override
    public int getValidatedReviewDownloadProgressStrategy() {
        try {
            return ReviewDownloadProgressStrategy.valueOf(getReviewDownloadProgressStrategy()).ordinal();
        } catch (NullPointerException | IllegalArgumentException e) {
            PlayerDLog.exceptionf(e, "Unable to get review download progress strategy from config, returning default");
            return ReviewDownloadProgressStrategy.NO_REVIEW_DOWNLOAD_PROGRESS.ordinal();
        }
    }

    @Override
    public int getFrontBufferFullnessForReviewDownloadProgress() {
        return mFrontBufferFullnessForReviewDownloadProgress;
    }

    @Override
    public int getMinPercentToContinueDownload() {
        return mMinPercentToContinueDownload;
    }

    @Override
    public int getScaleFactorForBonusTimeout() {
        return mScaleFactorForBonusTimeout;
    }
}
