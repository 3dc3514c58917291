package com.amazon.avod.throughput;

import android.net.TrafficStats;

import com.amazon.avod.media.framework.util.IntRollingStatisticsAggregator;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Measure the BW from the TrafficStats API and calculate average bandwidth and standard deviation of the last
 * N samples. Periodically polls the network traffic of the given application UID, or of all applications,
 * and calculates average bandwidth and standard deviation.
 */
public class BandwidthStats {
    /** UID marker meaning that the throughput of all applications is monitored */
    public static final int INVALID_APP_UID = -1;

    /** Protects mScheduledExecutor */
    private final Object mMutex = new Object();

    @Nonnull
    private final TrafficSampleCollector mTrafficSampleCollector;

    @Nonnull
    private final IntRollingStatisticsAggregator mBandwidthBpsAggregator;

    @Nonnull
    private final IntRollingStatisticsAggregator mPredictionErrorAggregator;

    private final int mTimeStepToCollectSampleMillis;

    /**
     * Null while stopped and non-null between start() and stop(). It is only read or written while
     * holding mMutex.
     */
    private ScheduledExecutorService mScheduledExecutor;

    /**
     * @return true if traffic stats are supported on this device API level, false otherwise
     */
    public static boolean isSupported() { return TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED; }

    /**
     * Can be called to check if TrafficStats API is supported on this device.
     * Checked via Android API, so has a runtime cost.
     * @return True when TrafficStats API is supported.
     */
    public boolean checkTrafficStatsSupport() {
        // Same check as isSupported(), offered as an instance method. It makes a platform call on
        // every invocation.
        return TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED;
    }

    /**
     * Use {@link #newInstance} instead.
     * @param trafficSampleCollector
     *          Collect traffic stats.
     * @param bandwidthBpsAggregator
     *          Bandwidth data collector that will be updated with traffic stats samples.
     * @param timeStepToCollectSampleMillis
     *          Interval to collect traffic stats.
     * @param predictionErrorAggregator
     *          Prediction error data collector that will be updated with traffic stats samples.
     */
    BandwidthStats(
            @Nonnull final TrafficSampleCollector trafficSampleCollector,
            @Nonnull final IntRollingStatisticsAggregator bandwidthBpsAggregator,
            final int timeStepToCollectSampleMillis,
            @Nonnull final IntRollingStatisticsAggregator predictionErrorAggregator) {
        mTrafficSampleCollector = Preconditions.checkNotNull(trafficSampleCollector, "trafficSampleCollector");
        mBandwidthBpsAggregator = Preconditions.checkNotNull(bandwidthBpsAggregator, "bandwidthBpsAggregator");
        mPredictionErrorAggregator = Preconditions.checkNotNull(predictionErrorAggregator, "predictionErrorAggregator");
        mTimeStepToCollectSampleMillis = timeStepToCollectSampleMillis;
    }

    /**
     * Use this method to create a new {@link BandwidthStats} instance.
     * This method reads the config from {@link BandwidthStatsConfig} to change the behavior of the traffic stats
     * collector. If the bandwidth of all application is to be monitored, it passes -1 as the
     * mAppUid to {@link TrafficSampleCollector} which will lead to usage of {@link TrafficStats#getTotalRxBytes()}
     * instead of {@link TrafficStats#getUidRxBytes(int)}.
     * @param appUid Application uid. Ignored if monitor all application throughput is turned on.
     * @return {@link BandwidthStats} instance.
     */
    public static BandwidthStats newInstance(final int appUid){
        final BandwidthStatsConfig bandwidthStatsConfig = BandwidthStatsConfig.getInstance();
        final int rollingWindowSize = bandwidthStatsConfig.getNumberOfSamples();
        // Both windows use the same size, so the average bandwidth and the average prediction
        // error cover the same number of samples.
        final IntRollingStatisticsAggregator bandwidthBPSAggregator = new IntRollingStatisticsAggregator(rollingWindowSize);
        final IntRollingStatisticsAggregator predictionErrorAggregator = new IntRollingStatisticsAggregator(rollingWindowSize);
        final int timeStepToCollectSampleMillis = bandwidthStatsConfig.getTimeStepToCollectSampleMills();
        final int sampleBottomThresholdBps = bandwidthStatsConfig.getSampleBottomThresholdBps();

        final TrafficSampleCollector trafficSampleCollector;
        if (bandwidthStatsConfig.monitorAllApplicationsThroughput()) {
            // With INVALID_APP_UID the collector reads device-wide traffic, and appUid is ignored.
            trafficSampleCollector = new TrafficSampleCollector(INVALID_APP_UID, bandwidthBPSAggregator, predictionErrorAggregator,
                    timeStepToCollectSampleMillis, sampleBottomThresholdBps);
        } else {
            trafficSampleCollector = new TrafficSampleCollector(appUid, bandwidthBPSAggregator, predictionErrorAggregator,
                    timeStepToCollectSampleMillis, sampleBottomThresholdBps);
        }
        // The same aggregator instances go to the collector and to this object. The collector
        // writes samples on the scheduler thread and the getters read them.
        return new BandwidthStats(trafficSampleCollector, bandwidthBPSAggregator, timeStepToCollectSampleMillis, predictionErrorAggregator);
    }

    /**
     * Should be called after {@link #newInstance} to start collecting traffic stats.
     */
    public void start() {
        synchronized (mMutex) {
            // A repeated start() while running does nothing. After stop(), a new executor is
            // built, but the same collector and its last byte count are reused.
            if (mScheduledExecutor == null) {
                // A single thread means run() never overlaps itself. The collector's
                // unsynchronized state relies on this.
                mScheduledExecutor = ScheduledExecutorBuilder.newBuilderFor(this, "BWStatsScheduler")
                        .withFixedThreadPoolSize(1)
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .build();
                // With zero initial delay the first run happens at once and only records a
                // baseline. The first bandwidth sample comes one time step later. If a run throws,
                // scheduleAtFixedRate suppresses all later runs until a stop() and start() cycle.
                mScheduledExecutor.scheduleAtFixedRate(mTrafficSampleCollector,
                        0, mTimeStepToCollectSampleMillis, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Stop collecting traffic stats. Will interrupt thread to do work immediately.
     */
    public void stop() {
        synchronized (mMutex) {
            if (mScheduledExecutor == null) {
                return;
            }
            // shutdownNow interrupts a sample in progress instead of waiting for it.
            mScheduledExecutor.shutdownNow();
            mScheduledExecutor = null;
        }
    }

    /**
     * @return Average Bandwidth in bytes/second.
     */
    public int getAvgBandwidthBps() {
        return mBandwidthBpsAggregator.getAverage();
    }

    /**
     * @return Standard deviation of the bandwidth samples in bytes/second.
     */
    public int getStdBandwidthBps() {
        return mBandwidthBpsAggregator.getStandardDeviation();
    }

    /**
     * @return Average Bandwidth prediction error in bytes/second.
     */
    public int getAvgBandwidthPredictionErrorBps() {
        return mPredictionErrorAggregator.getAverage();
    }
}
