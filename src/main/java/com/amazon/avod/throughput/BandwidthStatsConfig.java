package com.amazon.avod.throughput;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Config class for Bandwidth Stats.
 */
class BandwidthStatsConfig extends MediaConfigBase {

    /**
     * Default of 20 samples. At the default 100 ms step the window spans about 2 seconds of
     * traffic.
     */
    private final ConfigurationValue<Integer> mNumberOfSamples =
            newIntConfigValue("playback_BandwidthStatsNumberOfSamples", 20);

    /**
     * Must be positive. scheduleAtFixedRate rejects a non-positive period, and the collector
     * divides by this value.
     */
    private final ConfigurationValue<Integer> mTimeStepToCollectSampleMills =
            newIntConfigValue("playback_BandwidthStatsTimeStepToCollectSampleMillis", 100);

    private final ConfigurationValue<Boolean> mMonitorAllApplicationsThroughput =
            newBooleanConfigValue("playback_BandwidthStatsMonitorAllApplicationThroughput", false);

    /**
     * Default of 25,000 bytes/second. The collector discards any interval at or below this rate.
     */
    private final ConfigurationValue<Integer> mSampleBottomThresholdBps =
    newIntConfigValue("playback_BandwidthStatsMonitorSampleBottomThresholdBps", 25 * 1000);

    static BandwidthStatsConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public BandwidthStatsConfig() {
    }

    /**
     * Get the number of samples.
     * @return Total number of samples to keep.
     */
    public int getNumberOfSamples() {
        return mNumberOfSamples.getValue();
    }

    /**
     * Get the time step in milliseconds to collect sample.
     * @return Milliseconds between samples.
     */
    public int getTimeStepToCollectSampleMills() {
        return mTimeStepToCollectSampleMills.getValue();
    }

    /**
     * Get the flag monitor all application throughput.
     * @return true, if all application throughput will be monitored, else false.
     */
    public boolean monitorAllApplicationsThroughput() {
        return mMonitorAllApplicationsThroughput.getValue();
    }

    /**
     * Get the bottom threshold for the sample to be valid.
     * @return bottom threshold in bps.
     */
    public int getSampleBottomThresholdBps() {
        return mSampleBottomThresholdBps.getValue();
    }

    /**
     * The holder class creates the instance on the first getInstance() call. JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final BandwidthStatsConfig INSTANCE = new BandwidthStatsConfig();
    }
}
