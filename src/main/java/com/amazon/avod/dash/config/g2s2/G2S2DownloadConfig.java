/*
 * Exposes the download heuristic's tuning values (request concurrency, look-ahead, retention
 * counts, bandwidth and latency windows, head-room shares, timeout and progress-review strategies)
 * through the DownloadConfig interface. The constructor pairs each value's lookup key with a
 * fallback default and keeps the resulting ConfigurationValue in a final field. Every getter then
 * calls getValue on its field at call time instead of returning a value captured at construction.
 * One shared instance is built through a nested holder class the first time getInstance runs. The
 * two validated strategy getters turn the stored string into an enum ordinal and fall back to a
 * fixed default ordinal on a null or unknown name.
 */
package com.amazon.avod.dash.config.g2s2;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.dash.quality.heuristic.DownloadConfig;
import com.amazon.avod.content.dash.quality.heuristic.ReviewDownloadProgressStrategy;
import com.amazon.avod.content.dash.quality.heuristic.TimeoutStrategy;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;

/**
 * Configuration settings specifically for the G2S2 download configuration
 */
public class G2S2DownloadConfig extends MediaConfigBase implements DownloadConfig {

    /**
     * Each key string is the name the value is looked up under, so editing one of these strings
     * changes which stored setting is read, while the field and getter names stay the same.
     */
    private static final String MAX_CONCURRENT_REQUESTS_KEY = "download_maxConcurrentRequests";
    private static final String MAX_FUTURE_INDEX_DOWNLOAD_LIMIT_KEY = "download_maxFutureIndexDownloadLimit";
    private static final String FRAGMENT_DOWNLOAD_INFO_RETENTION_KEY = "download_fragmentDownloadInfoRetention";
    private static final String FRAGMENT_DOWNLOAD_ATTEMPT_INFO_RETENTION_KEY = "download_fragmentDownloadAttemptInfoRetention";
    private static final String BANDWIDTH_AVGERAGE_OBSERVATION_WINDOW_KEY = "download_bandwidthAverageObservationWindow";
    private static final String BANDWIDTH_AVGERAGE_SAMPLING_WINDOW_KEY = "download_bandwidthAverageSamplingWindow";
    private static final String BANDWIDTH_STDDEV_OBSERVATION_WINDOW_KEY = "download_bandwidthStdDevObservationWindow";
    private static final String BANDWIDTH_STDDEV_SAMPLING_WINDOW_KEY = "download_bandwidthStdDevSamplingWindow";
    private static final String LATENCY_AVGERAGE_OBSERVATION_WINDOW_KEY = "download_latencyAverageObservationWindow";
    private static final String LATENCY_AVGERAGE_SAMPLING_WINDOW_KEY = "download_latencyAverageSamplingWindow";
    private static final String LATENCY_STDDEV_OBSERVATION_WINDOW_KEY = "download_latencyStdDevObservationWindow";
    private static final String LATENCY_STDDEVE_SAMPLING_WINDOW_KEY = "download_latencyStdDevSamplingWindow";
    private static final String MIN_AVERAGE_BANDWIDTH_TO_LOAD_KEY = "download_minAverageBandwidthToLoad";
    /**
     * Both head-room share keys end in "_2", so only settings stored under exactly these suffixed
     * names are read for the max and min share.
     */
    private static final String MAX_HEAD_ROOM_SHARE_KEY = "download_maxHeadRoomShare_2";
    private static final String MIN_HEAD_ROOM_SHARE_KEY = "download_minHeadRoomShare_2";
    private static final String HEAD_ROOM_SHARE_STEP_KEY = "download_headRoomShareStep";
    private static final String BASELINE_SHARE_KEY = "download_baselineShare";
    private static final String BASELINE_FRAGMENT_OFFSET_KEY = "download_baselineFragmentOffset";
    private static final String UPGRADE_TOLERABLE_RATE_KEY = "download_upgradeTolerableRate";
    private static final String CONSUMPTION_HEAD_PADDING_KEY = "download_consumptionHeadPadding";
    private static final String BANDWIDTH_BASELINE_SAMPLE_WINDOW_KEY = "download_bandwidthBaselineSampleWindow";
    private static final String BANDWIDTH_UPGRADE_SAMPLE_WINDOW_KEY = "download_bandwidthUpgradeSampleWindow";
    private static final String MAX_AVERAGE_BANDWIDTH_TO_LOAD_KEY = "download_maxAverageBandwidthToLoad";
    /**
     * The two strategy keys lack the _KEY suffix but are used the same way, as lookup names for
     * string-typed values.
     */
    private static final String TIMEOUT_CALCULATION_STRATEGY = "download_timeoutCalculationStrategy";
    private static final String REVIEW_DOWNLOAD_PROGRESS_STRATEGY = "download_reviewDownloadProgressStrategy";
    private static final String FRONT_BUFFER_FULLNESS_FOR_RDP_KEY = "download_frontBufferFullnessForReviewDownloadProgress";
    private static final String MIN_PERCENT_TO_CONTINUE_DOWNLOAD_KEY = "download_minPercentToContinueDownload";
    private static final String SCALE_FACTOR_FOR_BONUS_TIMEOUT_KEY = "download_scaleFactorForBonusTimeout";

    // The maximum number of concurrent downloads requests to the CDN during the media stream
    private static final Integer DEFAULT_MAX_CONCURRENT_REQUESTS = 2;

    // Max fragment index download ahead of current play position
    private static final Integer DEFAULT_MAX_FUTURE_INDEX_DOWNLOAD_LIMIT = 3;

    // A bounded number of previously downloaded fragments that the download info will hold
    private static final Integer DEFAULT_FRAGMENT_DOWNLOAD_INFO_RETENTION = 10;

    // A bounded number of fragment download attempt info's that the download info will hold
    private static final Integer DEFAULT_FRAGMENT_DOWNLOAD_ATTEMPT_INFO_RETENTION = 4;

    // Default values for bandwidth and latency window levels
    private static final Integer DEFAULT_BANDWIDTH_AVGERAGE_OBSERVATION_WINDOW = 6;

    /**
     * Several defaults alias other defaults, so one edit can ripple:
     * DEFAULT_MAX_FUTURE_INDEX_DOWNLOAD_LIMIT of 3 becomes this bandwidth sampling window, then
     * the latency average sampling window, the consumption head padding and both bandwidth sample
     * windows, all 3.
     */
    private static final Integer DEFAULT_BANDWIDTH_AVGERAGE_SAMPLING_WINDOW = DEFAULT_MAX_FUTURE_INDEX_DOWNLOAD_LIMIT;

    /**
     * Aliases the fragment download info retention, so the bandwidth and latency stddev
     * observation windows both default to 10.
     */
    private static final Integer DEFAULT_BANDWIDTH_STDDEV_OBSERVATION_WINDOW = DEFAULT_FRAGMENT_DOWNLOAD_INFO_RETENTION;

    /**
     * The value 5 is also copied into the latency stddev sampling window default below.
     */
    private static final Integer DEFAULT_BANDWIDTH_STDDEV_SAMPLING_WINDOW = 5;

    /**
     * Latency reuses the bandwidth average observation default of 6.
     */
    private static final Integer DEFAULT_LATENCY_AVGERAGE_OBSERVATION_WINDOW = DEFAULT_BANDWIDTH_AVGERAGE_OBSERVATION_WINDOW;

    private static final Integer DEFAULT_LATENCY_AVGERAGE_SAMPLING_WINDOW = DEFAULT_BANDWIDTH_AVGERAGE_SAMPLING_WINDOW;

    private static final Integer DEFAULT_LATENCY_STDDEV_OBSERVATION_WINDOW = DEFAULT_BANDWIDTH_STDDEV_OBSERVATION_WINDOW;

    private static final Integer DEFAULT_LATENCY_STDDEV_SAMPLING_WINDOW = DEFAULT_BANDWIDTH_STDDEV_SAMPLING_WINDOW;

    // Default minimum average bandwidth to load
    private static final Integer DEFAULT_MIN_AVERAGE_BANDWIDTH_TO_LOAD = 262144;

    // The default values used if the head room share configuration values are not set
    private static final Float MAX_HEAD_ROOM_SHARE_VALUE = 0.5f;
    /**
     * With max 0.5, min 0.1 and step 0.01, the default range spans 0.4, which is 40 steps of 0.01.
     */
    private static final Float MIN_HEAD_ROOM_SHARE_VALUE = 0.1f;
    private static final Float HEAD_ROOM_SHARE_STEP_VALUE = 0.01f;
    /**
     * The baseline share default is tied to the minimum head room share, so both start at 0.1f
     * unless configured apart.
     */
    private static final Float BASELINE_SHARE_VALUE = MIN_HEAD_ROOM_SHARE_VALUE;
    /**
     * The baseline fragment offset default is an integer copied from the max concurrent requests
     * default of 2.
     */
    private static final Integer BASELINE_FRAGMENT_OFFSET_VALUE = DEFAULT_MAX_CONCURRENT_REQUESTS;

    /**
     * Unlike the shares, this default is above 1.0.
     */
    private static final Float UPGRADE_TOLERABLE_RATE_VALUE = 1.8f;

    /**
     * Head of a chain: padding takes the latency average sampling default (3), and the two sample
     * windows below copy it in turn.
     */
    private static final Integer CONSUMPTION_HEAD_PADDING_VALUE = DEFAULT_LATENCY_AVGERAGE_SAMPLING_WINDOW;
    private static final Integer BANDWIDTH_BASELINE_SAMPLE_WINDOW_VALUE = CONSUMPTION_HEAD_PADDING_VALUE;
    private static final Integer BANDWIDTH_UPGRADE_SAMPLE_WINDOW_VALUE = BANDWIDTH_BASELINE_SAMPLE_WINDOW_VALUE;

    // Default maximum average bandwidth to load
    private static final Integer DEFAULT_MAX_AVERAGE_BANDWIDTH_TO_LOAD = 2621440;

    /**
     * The default is stored as the enum constant's name() string, so getValidatedTimeoutStrategy
     * can parse it back with valueOf; because name() is computed, renaming the constant keeps the
     * default parseable.
     */
    private static final String DEFAULT_TIMEOUT_CALCULATION_STRATEGY = TimeoutStrategy.FRAGMENT_DURATION.name();

    /**
     * Same pattern as the timeout default: stored as the constant's name so the validated getter
     * can parse it.
     */
    private static final String DEFAULT_REVIEW_DOWNLOAD_PROGRES_STRATEGY = ReviewDownloadProgressStrategy.NO_REVIEW_DOWNLOAD_PROGRESS.name();
    /**
     * Default of 20 for the front buffer fullness setting.
     */
    private static final Integer FRONT_BUFFER_FULLNESS_FOR_RDP_VALUE = 20;
    private static final Integer MIN_PERCENT_TO_CONTINUE_DOWNLOAD_VALUE = 50;
    /**
     * Scale factor default aliases the attempt info retention default, so both are 4.
     */
    private static final Integer SCALE_FACTOR_FOR_BONUS_TIMEOUT_VALUE = DEFAULT_FRAGMENT_DOWNLOAD_ATTEMPT_INFO_RETENTION;

    /**
     * Each field is final and assigned exactly once in the constructor; it holds the
     * ConfigurationValue wrapper, not a cached number.
     */
    private final ConfigurationValue<Integer> mDownload_maxConcurrentRequests;
    private final ConfigurationValue<Integer> mDownload_maxFutureIndexDownloadLimit;
    private final ConfigurationValue<Integer> mDownload_fragmentDownloadInfoRetention;
    private final ConfigurationValue<Integer> mDownload_fragmentDownloadAttemptInfoRetention;
    private final ConfigurationValue<Integer> mDownload_bandwidthAverageObservationWindow;
    private final ConfigurationValue<Integer> mDownload_bandwidthAverageSamplingWindow;
    private final ConfigurationValue<Integer> mDownload_bandwidthStdDevObservationWindow;
    private final ConfigurationValue<Integer> mDownload_bandwidthStdDevSamplingWindow;
    private final ConfigurationValue<Integer> mDownload_latencyAverageObservationWindow;
    private final ConfigurationValue<Integer> mDownload_latencyAverageSamplingWindow;
    private final ConfigurationValue<Integer> mDownload_latencyStdDevObservationWindow;
    private final ConfigurationValue<Integer> mDownload_latencyStdDevSamplingWindow;
    private final ConfigurationValue<Integer> mDownload_minAverageBandwidthToLoad;
    /**
     * The share and rate values are stored as Float and widened to double by their getters.
     */
    private final ConfigurationValue<Float> mDownload_maxHeadRoomShare;
    private final ConfigurationValue<Float> mDownload_minHeadRoomShare;
    private final ConfigurationValue<Float> mDownload_headRoomShareStep;
    private final ConfigurationValue<Float> mDownload_baselineShare;
    private final ConfigurationValue<Integer> mDownload_baselineFragmentOffset;
    private final ConfigurationValue<Float> mDownload_upgradeTolerableRate;
    private final ConfigurationValue<Integer> mDownload_consumptionHeadPadding;
    private final ConfigurationValue<Integer> mDownload_bandwidthBaselineSampleWindow;
    private final ConfigurationValue<Integer> mDownload_bandwidthUpgradeSampleWindow;
    private final ConfigurationValue<Integer> mDownload_maxAverageBandwidthToLoad;
    /**
     * The two strategies are kept as raw strings; nothing here checks them until a validated
     * getter parses them.
     */
    private final ConfigurationValue<String> mDownload_timeoutCalculationStrategy;
    private final ConfigurationValue<String> mDownload_reviewDownloadProgressStrategy;
    private final ConfigurationValue<Integer> mDownload_frontBufferFullnessForReviewDownloadProgress;
    private final ConfigurationValue<Integer> mDownload_minPercentToContinueDownload;
    private final ConfigurationValue<Integer> mDownload_scaleFactorForBonusTimeout;

    /**
     * Each call returns the single holder-built instance; the first call causes SingletonHolder to
     * initialize and run the constructor.
     */
    public static G2S2DownloadConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The constructor is protected rather than private, so subclasses can create instances besides
     * the shared one.
     */
    protected G2S2DownloadConfig() {

        // Each line pairs a lookup key with its fallback default; field and key names must be kept
        // in step by hand, since nothing checks that a field got the matching key.
        mDownload_maxConcurrentRequests = newIntConfigValue(MAX_CONCURRENT_REQUESTS_KEY, DEFAULT_MAX_CONCURRENT_REQUESTS);
        mDownload_maxFutureIndexDownloadLimit = newIntConfigValue(MAX_FUTURE_INDEX_DOWNLOAD_LIMIT_KEY, DEFAULT_MAX_FUTURE_INDEX_DOWNLOAD_LIMIT);
        mDownload_fragmentDownloadInfoRetention = newIntConfigValue(FRAGMENT_DOWNLOAD_INFO_RETENTION_KEY, DEFAULT_FRAGMENT_DOWNLOAD_INFO_RETENTION);
        mDownload_fragmentDownloadAttemptInfoRetention = newIntConfigValue(FRAGMENT_DOWNLOAD_ATTEMPT_INFO_RETENTION_KEY, DEFAULT_FRAGMENT_DOWNLOAD_ATTEMPT_INFO_RETENTION);
        mDownload_bandwidthAverageObservationWindow = newIntConfigValue(BANDWIDTH_AVGERAGE_OBSERVATION_WINDOW_KEY, DEFAULT_BANDWIDTH_AVGERAGE_OBSERVATION_WINDOW);
        mDownload_bandwidthAverageSamplingWindow = newIntConfigValue(BANDWIDTH_AVGERAGE_SAMPLING_WINDOW_KEY, DEFAULT_BANDWIDTH_AVGERAGE_SAMPLING_WINDOW);
        mDownload_bandwidthStdDevObservationWindow = newIntConfigValue(BANDWIDTH_STDDEV_OBSERVATION_WINDOW_KEY, DEFAULT_BANDWIDTH_STDDEV_OBSERVATION_WINDOW);
        mDownload_bandwidthStdDevSamplingWindow = newIntConfigValue(BANDWIDTH_STDDEV_SAMPLING_WINDOW_KEY, DEFAULT_BANDWIDTH_STDDEV_SAMPLING_WINDOW);
        mDownload_latencyAverageObservationWindow = newIntConfigValue(LATENCY_AVGERAGE_OBSERVATION_WINDOW_KEY, DEFAULT_LATENCY_AVGERAGE_OBSERVATION_WINDOW);
        mDownload_latencyAverageSamplingWindow = newIntConfigValue(LATENCY_AVGERAGE_SAMPLING_WINDOW_KEY, DEFAULT_LATENCY_AVGERAGE_SAMPLING_WINDOW);
        mDownload_latencyStdDevObservationWindow = newIntConfigValue(LATENCY_STDDEV_OBSERVATION_WINDOW_KEY, DEFAULT_LATENCY_STDDEV_OBSERVATION_WINDOW);
        mDownload_latencyStdDevSamplingWindow = newIntConfigValue(LATENCY_STDDEVE_SAMPLING_WINDOW_KEY, DEFAULT_LATENCY_STDDEV_SAMPLING_WINDOW);
        // The bandwidth-to-load defaults differ by a factor of ten: 262144 for the minimum here
        // and 2621440 for the maximum below.
        mDownload_minAverageBandwidthToLoad = newIntConfigValue(MIN_AVERAGE_BANDWIDTH_TO_LOAD_KEY, DEFAULT_MIN_AVERAGE_BANDWIDTH_TO_LOAD);
        mDownload_maxHeadRoomShare = newFloatConfigValue(MAX_HEAD_ROOM_SHARE_KEY, MAX_HEAD_ROOM_SHARE_VALUE);
        mDownload_minHeadRoomShare = newFloatConfigValue(MIN_HEAD_ROOM_SHARE_KEY, MIN_HEAD_ROOM_SHARE_VALUE);
        mDownload_headRoomShareStep = newFloatConfigValue(HEAD_ROOM_SHARE_STEP_KEY, HEAD_ROOM_SHARE_STEP_VALUE);
        mDownload_baselineShare = newFloatConfigValue(BASELINE_SHARE_KEY, BASELINE_SHARE_VALUE);
        mDownload_baselineFragmentOffset = newIntConfigValue(BASELINE_FRAGMENT_OFFSET_KEY, BASELINE_FRAGMENT_OFFSET_VALUE);
        mDownload_upgradeTolerableRate = newFloatConfigValue(UPGRADE_TOLERABLE_RATE_KEY, UPGRADE_TOLERABLE_RATE_VALUE);
        mDownload_consumptionHeadPadding = newIntConfigValue(CONSUMPTION_HEAD_PADDING_KEY, CONSUMPTION_HEAD_PADDING_VALUE);
        mDownload_bandwidthBaselineSampleWindow = newIntConfigValue(BANDWIDTH_BASELINE_SAMPLE_WINDOW_KEY, BANDWIDTH_BASELINE_SAMPLE_WINDOW_VALUE);
        mDownload_bandwidthUpgradeSampleWindow = newIntConfigValue(BANDWIDTH_UPGRADE_SAMPLE_WINDOW_KEY, BANDWIDTH_UPGRADE_SAMPLE_WINDOW_VALUE);
        mDownload_maxAverageBandwidthToLoad = newIntConfigValue(MAX_AVERAGE_BANDWIDTH_TO_LOAD_KEY, DEFAULT_MAX_AVERAGE_BANDWIDTH_TO_LOAD);
        // Strategy values are created as string values, not enums, so an arbitrary configured name
        // is accepted here.
        mDownload_timeoutCalculationStrategy = newStringConfigValue(TIMEOUT_CALCULATION_STRATEGY, DEFAULT_TIMEOUT_CALCULATION_STRATEGY);
        mDownload_reviewDownloadProgressStrategy = newStringConfigValue(REVIEW_DOWNLOAD_PROGRESS_STRATEGY, DEFAULT_REVIEW_DOWNLOAD_PROGRES_STRATEGY);
        mDownload_frontBufferFullnessForReviewDownloadProgress = newIntConfigValue(FRONT_BUFFER_FULLNESS_FOR_RDP_KEY, FRONT_BUFFER_FULLNESS_FOR_RDP_VALUE);
        mDownload_minPercentToContinueDownload = newIntConfigValue(MIN_PERCENT_TO_CONTINUE_DOWNLOAD_KEY, MIN_PERCENT_TO_CONTINUE_DOWNLOAD_VALUE);
        mDownload_scaleFactorForBonusTimeout = newIntConfigValue(SCALE_FACTOR_FOR_BONUS_TIMEOUT_KEY, SCALE_FACTOR_FOR_BONUS_TIMEOUT_VALUE);
    }

    @Override
    public int getMaxConcurrentRequests() {
        // Each int getter calls getValue on every request and unboxes the Integer it returns.
        return mDownload_maxConcurrentRequests.getValue();
    }

    @Override
    public int getMaxFutureIndexDownloadLimit() {
        return mDownload_maxFutureIndexDownloadLimit.getValue();
    }

    @Override
    public int getFragmentDownloadInfoRetention() {
        return mDownload_fragmentDownloadInfoRetention.getValue();
    }

    @Override
    public int getFragmentDownloadAttemptInfoRetention() {
        return mDownload_fragmentDownloadAttemptInfoRetention.getValue();
    }

    @Override
    public int getBandwidthAverageObservationWindow() {
        return mDownload_bandwidthAverageObservationWindow.getValue();
    }

    @Override
    public int getBandwidthAverageSamplingWindow() {
        return mDownload_bandwidthAverageSamplingWindow.getValue();
    }

    @Override
    public int getBandwidthStdDevObservationWindow() {
        return mDownload_bandwidthStdDevObservationWindow.getValue();
    }

    @Override
    public int getBandwidthStdDevSamplingWindow() {
        return mDownload_bandwidthStdDevSamplingWindow.getValue();
    }

    @Override
    public int getLatencyAverageObservationWindow() {
        return mDownload_latencyAverageObservationWindow.getValue();
    }

    @Override
    public int getLatencyAverageSamplingWindow() {
        return mDownload_latencyAverageSamplingWindow.getValue();
    }

    @Override
    public int getLatencyStdDevObservationWindow() {
        return mDownload_latencyStdDevObservationWindow.getValue();
    }

    @Override
    public int getLatencyStdDevSamplingWindow() {
        return mDownload_latencyStdDevSamplingWindow.getValue();
    }

    @Override
    public int getMinAverageBandwidthToLoad() {
        return mDownload_minAverageBandwidthToLoad.getValue();
    }

    @Override
    public double getMaxHeadRoomShare() {
        // Widening Float to double keeps the float's binary value, so the 0.1f default reads back
        // as about 0.10000000149011612 rather than exactly 0.1.
        return mDownload_maxHeadRoomShare.getValue();
    }

    @Override
    public double getMinHeadRoomShare() {
        return mDownload_minHeadRoomShare.getValue();
    }

    @Override
    public double getHeadRoomShareStep() {
        return mDownload_headRoomShareStep.getValue();
    }

    @Override
    public double getBaselineShare() {
        return mDownload_baselineShare.getValue();
    }

    @Override
    public int getBaselineFragmentOffset() {
        return mDownload_baselineFragmentOffset.getValue();
    }

    @Override
    public double getUpgradeTolerableRate() {
        // Widened like the shares: 1.8f comes back as about 1.7999999523162842.
        return mDownload_upgradeTolerableRate.getValue();
    }

    @Override
    public int getConsumptionHeadPadding() {
        return mDownload_consumptionHeadPadding.getValue();
    }

    @Override
    public int getBandwidthBaselineSampleWindow() {
        return mDownload_bandwidthBaselineSampleWindow.getValue();
    }

    @Override
    public int getBandwidthUpgradeSampleWindow() {
        return mDownload_bandwidthUpgradeSampleWindow.getValue();
    }

    @Override
    public int getMaxAverageBandwidthToLoad() {
        return mDownload_maxAverageBandwidthToLoad.getValue();
    }

    @Override
    @Nonnull
    public String getTimeoutCalculationStrategy() {
        // Returns the raw configured string, which may not name any TimeoutStrategy constant;
        // callers wanting a usable value go through getValidatedTimeoutStrategy.
        return mDownload_timeoutCalculationStrategy.getValue();
    }

    @Override
    public int getValidatedTimeoutStrategy() {
        // valueOf needs an exact, case-sensitive constant name: a null string throws
        // NullPointerException and any other mismatch, such as "fragment_duration", throws
        // IllegalArgumentException; both are caught below.
        try {
            // The result is the enum ordinal, so it depends on the declaration order of
            // TimeoutStrategy; reordering its constants changes the integer callers receive.
            return TimeoutStrategy.valueOf(getTimeoutCalculationStrategy()).ordinal();
        } catch (NullPointerException | IllegalArgumentException e) {
            // Logs the exception and returns FRAGMENT_DURATION's ordinal, the same strategy the
            // configured default names.
            PlayerDLog.exceptionf(e, "Unable to get timeout strategy from config, returning default");
            return TimeoutStrategy.FRAGMENT_DURATION.ordinal();
        }
    }

    @Override
    @Nonnull
    public String getReviewDownloadProgressStrategy() {
        // Raw configured string, parsed and checked only by
        // getValidatedReviewDownloadProgressStrategy.
        return mDownload_reviewDownloadProgressStrategy.getValue();
    }

    @Override
    public int getValidatedReviewDownloadProgressStrategy() {
        try {
            // Same parsing as the timeout strategy: an exact constant name is required, and the
            // returned ordinal follows ReviewDownloadProgressStrategy's declaration order.
            return ReviewDownloadProgressStrategy.valueOf(getReviewDownloadProgressStrategy()).ordinal();
        } catch (NullPointerException | IllegalArgumentException e) {
            // On a null or unknown name, logs and returns NO_REVIEW_DOWNLOAD_PROGRESS's ordinal,
            // matching the configured default.
            PlayerDLog.exceptionf(e, "Unable to get review download progress strategy from config, returning default");
            return ReviewDownloadProgressStrategy.NO_REVIEW_DOWNLOAD_PROGRESS.ordinal();
        }
    }

    @Override
    public int getFrontBufferFullnessForReviewDownloadProgress() {
        // Default 20, read at call time like the other int getters.
        return mDownload_frontBufferFullnessForReviewDownloadProgress.getValue();
    }

    @Override
    public int getMinPercentToContinueDownload() {
        // Default 50, read at call time.
        return mDownload_minPercentToContinueDownload.getValue();
    }

    @Override
    public int getScaleFactorForBonusTimeout() {
        // Default 4, aliased from the attempt info retention default.
        return mDownload_scaleFactorForBonusTimeout.getValue();
    }

    /**
     * Holder idiom: the JVM initializes SingletonHolder only when getInstance first touches
     * INSTANCE, and class initialization runs once even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static final G2S2DownloadConfig INSTANCE = new G2S2DownloadConfig();
    }
}
