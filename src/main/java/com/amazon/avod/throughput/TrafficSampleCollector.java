package com.amazon.avod.throughput;

import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Collect traffic stats from the {@link TrafficStatsProvider} and update {@link BandwidthStats} with the most recent BPS.
 */
class TrafficSampleCollector implements Runnable {

    private static final int MILLIS_IN_A_SECOND = 1000;

    private final TrafficStatsProvider mTrafficStatsProvider;
    private final int mAppUid;
    private final int mTimeStepMillis;
    private final int mSampleBottomThresholdBps;

    @Nonnull
    private final IntRollingStatisticsAggregator mBandwidthBpsAggregator;

    @Nonnull
    private final IntRollingStatisticsAggregator mPredictionErrorBpsAggregator;

    /**
     * Previous counter reading. A value of 0 or below means there is no usable baseline yet. Only
     * the single scheduler thread touches it.
     */
    long mLastTotalRxBytes;

    /**
     * @param appUid
     *          The UID of the application this service is supporting.
     * @param bandwidthBpsAggregator
     *          The calculator that will be updated with traffic stats.
     * @param predictionErrorBpsAggregator
     *          The calculator that will be updated with prediction error from traffic stats.
     * @param timeStepMillis
     *          Interval at which app's traffic stats should be recorded.
     * @param sampleBottomThresholdBps
     *          If the sample is smaller than this number, it is considered as invalid
     */
    public TrafficSampleCollector(final int appUid, @Nonnull final IntRollingStatisticsAggregator bandwidthBpsAggregator,
                                  @Nonnull final IntRollingStatisticsAggregator predictionErrorBpsAggregator,
                                  final int timeStepMillis, final int sampleBottomThresholdBps) {
        // The default provider reads android.net.TrafficStats directly.
        this(appUid, bandwidthBpsAggregator, predictionErrorBpsAggregator, timeStepMillis, sampleBottomThresholdBps, new TrafficStatsProvider());
    }

    /**
     * @param appUid
     *          The UID of the application this service is supporting, {@link BandwidthStats#INVALID_APP_UID} in order
     *          to monitor all applications throughput.
     * @param bandwidthBpsAggregator
     *          The calculator that will be updated with traffic stats.
     * @param predictionErrorBpsAggregator
     *          The calculator that will be updated with prediction error from traffic stats.
     * @param timeStepMillis
     *          Interval at which app's traffic stats should be recorded.
     * @param sampleBottomThresholdBps
     *          The sample should be greater than this number, if not it shouldn't be added to bandwidthBpsAggregator.
     * @param trafficStatsProvider
     *          Gets the TrafficStats.
     */
    public TrafficSampleCollector(
            final int appUid, @Nonnull final IntRollingStatisticsAggregator bandwidthBpsAggregator,
            @Nonnull final IntRollingStatisticsAggregator predictionErrorBpsAggregator,
            final int timeStepMillis, final int sampleBottomThresholdBps,
                                  @Nonnull final TrafficStatsProvider trafficStatsProvider) {
        Preconditions.checkNotNull(bandwidthBpsAggregator, "bandwidthBpsAggregator");
        Preconditions.checkNotNull(predictionErrorBpsAggregator, "predictionErrorBpsAggregator");
        mAppUid = appUid;
        mBandwidthBpsAggregator = bandwidthBpsAggregator;
        mPredictionErrorBpsAggregator = predictionErrorBpsAggregator;
        mTimeStepMillis = timeStepMillis;
        mSampleBottomThresholdBps = sampleBottomThresholdBps;
        mTrafficStatsProvider = trafficStatsProvider;
    }

    @Override
    public void run() {
        try {
            long rxBytes;

            if (mAppUid != BandwidthStats.INVALID_APP_UID) {
                rxBytes = mTrafficStatsProvider.getUidRxBytes(mAppUid);
            } else {
                rxBytes = mTrafficStatsProvider.getTotalRxBytes();
            }

            // The first run, or a run after a non-positive reading, only stores the baseline and
            // adds no sample.
            if (mLastTotalRxBytes > 0) {
                final long bytesDiff = rxBytes - mLastTotalRxBytes;
                // Example: 250,000 bytes over a 100 ms step gives 1000 * 250000 / 100 = 2,500,000
                // bytes/second. The product is taken in long before the division, so precision is
                // kept. The result is truncated by the int cast.
                final int bytesDiffBps = (int) ((MILLIS_IN_A_SECOND * bytesDiff) / mTimeStepMillis);
                // The comparison is strict. Idle intervals and negative deltas from a counter
                // going backwards are dropped, so they never enter either window.
                if (bytesDiffBps > mSampleBottomThresholdBps) {
                    // The error is taken against the average before this sample is added, so it
                    // shows how far the previous window was from this interval. A positive value
                    // means the window overestimated.
                    final int predictionError = mBandwidthBpsAggregator.getAverage() - bytesDiffBps;
                    mPredictionErrorBpsAggregator.addSample(predictionError);
                    mBandwidthBpsAggregator.addSample(bytesDiffBps);
                }
            }

            // Updated even when the sample was dropped, so each delta spans exactly one step.
            mLastTotalRxBytes = rxBytes;
        } catch (final Exception exception) {
            final String exceptionName = exception.getClass().getName();
            // The exceptions are matched by class name, so neither class is referenced. These are
            // logged as warnings and swallowed, so scheduled runs continue. Any other exception is
            // rethrown and stops all further runs.
            if (exceptionName.equals("android.os.DeadSystemException") ||
                    exceptionName.equals("android.os.DeadSystemRuntimeException")) {
                PlayerDLog.warnf("Exception thrown while checking traffic stats. Exception: %s", exception);
            } else {
                PlayerDLog.errorf("Exception thrown while checking traffic stats. Exception: %s", exception);
                // Rethrow the exception for non-system related exceptions
                throw exception;
            }
        }
    }
}
