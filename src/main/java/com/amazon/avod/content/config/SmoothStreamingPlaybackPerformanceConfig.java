/*
 * Holds the step counts and durations that the performance monitor applies, on one shared INSTANCE
 * read through getValue on every call. The downshift counts say how many quality levels to drop
 * for major and critical problems, with an extra penalty on low end devices. The two durations set
 * how much buffer is kept on a trim and how long good performance must last before an upshift.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Settings of how the smooth streaming performance monitor reacts to poor rendering performance: how far quality
 * steps down, how long performance must hold before it steps up again, and how much buffer is kept on a trim.
 */
public class SmoothStreamingPlaybackPerformanceConfig extends MediaConfigBase {

    /**
     * The singleton instance of this class.
     */
    public static final SmoothStreamingPlaybackPerformanceConfig INSTANCE = new SmoothStreamingPlaybackPerformanceConfig();

    /**
     * Both durations are read from the server in milliseconds, while their defaults are written in
     * seconds: 10 seconds kept on a trim and 60 seconds of good performance before an upshift.
     */
    private final TimeConfigurationValue mTrimBufferOnPerf = newTimeConfigurationValue(
            "playback_perfTrimBufferMillis", TimeSpan.fromSeconds(10), TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mSustainablePerfUpshift = newTimeConfigurationValue(
            "playback_perfSustainableUpshiftMillis", TimeSpan.fromSeconds(60), TimeUnit.MILLISECONDS);
    /**
     * Example with the defaults: a critical problem on a low end device drops 2 + 1 = 3 levels,
     * and a major one drops 1 + 1 = 2. Recovery climbs back 1 level per upshift.
     */
    private final ConfigurationValue<Integer> mLowEndPerfPenalty = newIntConfigValue("playback_perfLowEndPenalty", 1);
    private final ConfigurationValue<Integer> mCriticalPerfDownshiftCount = newIntConfigValue("playback_perfCriticalDownshiftCount", 2);
    private final ConfigurationValue<Integer> mMajorPerfDownshiftCount = newIntConfigValue("playback_perfMajorDownshiftCount", 1);
    private final ConfigurationValue<Integer> mPerfUpshiftCount = newIntConfigValue("playback_perfUpshiftCount", 1);

    private SmoothStreamingPlaybackPerformanceConfig() {
    }

    /**
     * @return How much buffer is kept when the buffer is trimmed after a quality downshift for performance.
     */
    @Nonnull
    public TimeSpan getTrimBufferOnPerf() {
        return mTrimBufferOnPerf.getValue();
    }

    /**
     * @return How long performance must stay good before quality steps up again.
     */
    @Nonnull
    public TimeSpan getSustainablePerfUpshift() {
        return mSustainablePerfUpshift.getValue();
    }

    /**
     * @return The extra quality steps taken down on low end devices.
     */
    public int getLowEndPerfPenalty() {
        return mLowEndPerfPenalty.getValue();
    }

    /**
     * @return The quality steps taken down on critically poor performance.
     */
    public int getCriticalPerfDownshiftCount() {
        return mCriticalPerfDownshiftCount.getValue();
    }

    /**
     * @return The quality steps taken down on poor performance.
     */
    public int getMajorPerfDownshiftCount() {
        return mMajorPerfDownshiftCount.getValue();
    }

    /**
     * @return The quality steps taken up once performance recovered.
     */
    public int getPerfUpshiftCount() {
        return mPerfUpshiftCount.getValue();
    }
}
