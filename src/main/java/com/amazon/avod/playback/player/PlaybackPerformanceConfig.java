/*
 * Holds the playback-performance tuning values, each read from server configuration under its own
 * key with a built-in default. There is one shared instance, `INSTANCE`, and the constructor is
 * private. Every getter calls `getValue()` on its configuration value each time it runs, so
 * nothing is cached in this class. Callers see whatever value the configuration holds at the
 * moment they ask.
 */
package com.amazon.avod.playback.player;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Server-configurable settings of {@link PlaybackPerformanceReporter}: the analysis window, the sampling
 * frequency, the severity thresholds of the summed window and the weight of each renderer counter in a sample.
 */
public class PlaybackPerformanceConfig extends MediaConfigBase {

    /**
     * The only instance. The private constructor blocks any other from being made.
     */
    public static final PlaybackPerformanceConfig INSTANCE = new PlaybackPerformanceConfig();

    /**
     * The key is in milliseconds and the default is 10 s. With the default 1 s sampling frequency,
     * one window covers 10 samples.
     */
    private final TimeConfigurationValue mPerformanceAnalysisWindow = newTimeConfigurationValue(
            "playback_performanceAnalysisWindowMillis", TimeSpan.fromSeconds(10), TimeUnit.MILLISECONDS);
    /**
     * The default is 1 s. It is configured in milliseconds, like the window.
     */
    private final TimeConfigurationValue mPerformanceSamplingFrequency = newTimeConfigurationValue(
            "playback_performanceSamplingFrequencyMillis", TimeSpan.fromSeconds(1), TimeUnit.MILLISECONDS);

    /**
     * The default is 30, the same as the critical threshold. Unlike the three below, it applies to
     * one sample rather than to the summed window.
     */
    private final ConfigurationValue<Float> mSinglePerfSampleThreshold =
            newFloatConfigValue("playback_singlePerfSampleThreshold", 30f);
    /**
     * Minor, major and critical default to 10, 20 and 30, so they rise by default. No code here
     * checks that configured values keep that order.
     */
    private final ConfigurationValue<Float> mMinorPerfThreshold =
            newFloatConfigValue("playback_minorPerfThreshold", 10f);
    private final ConfigurationValue<Float> mMajorPerfThreshold =
            newFloatConfigValue("playback_majorPerfThreshold", 20f);
    private final ConfigurationValue<Float> mCriticalPerfThreshold =
            newFloatConfigValue("playback_criticalPerfThreshold", 30f);

    /**
     * All seven coefficients default to 1, which leaves every counter with equal weight until the
     * server changes one.
     */
    private final ConfigurationValue<Float> mSourceDropCoefficient =
            newFloatConfigValue("playback_perfSourceDropCoefficient", 1f);
    private final ConfigurationValue<Float> mCodecDropCoefficient =
            newFloatConfigValue("playback_perfCodecDropCoefficient", 1f);
    private final ConfigurationValue<Float> mRenderDropCoefficient =
            newFloatConfigValue("playback_perfRenderDropCoefficient", 1f);
    private final ConfigurationValue<Float> mSourceTimeCoefficient =
            newFloatConfigValue("playback_perfSourceTimeCoefficient", 1f);
    private final ConfigurationValue<Float> mCodecTimeCoefficient =
            newFloatConfigValue("playback_perfCodecTimeCoefficient", 1f);
    private final ConfigurationValue<Float> mRenderTimeCoefficient =
            newFloatConfigValue("playback_perfRenderTimeCoefficient", 1f);
    private final ConfigurationValue<Float> mJitterNumCoefficient =
            newFloatConfigValue("playback_perfJitterNumCoefficient", 1f);

    /**
     * Private, so `INSTANCE` is the only way to reach the settings.
     */
    private PlaybackPerformanceConfig() {
    }

    @Nonnull
    public TimeSpan getPerformanceAnalysisWindow() {
        return mPerformanceAnalysisWindow.getValue();
    }

    @Nonnull
    public TimeSpan getPerformanceSamplingFrequency() {
        return mPerformanceSamplingFrequency.getValue();
    }

    public float getSinglePerfSampleThreshold() {
        return mSinglePerfSampleThreshold.getValue();
    }

    public float getMinorPerfThreshold() {
        return mMinorPerfThreshold.getValue();
    }

    public float getMajorPerfThreshold() {
        return mMajorPerfThreshold.getValue();
    }

    public float getCriticalPerfThreshold() {
        return mCriticalPerfThreshold.getValue();
    }

    public float getSourceDropCoefficient() {
        return mSourceDropCoefficient.getValue();
    }

    public float getCodecDropCoefficient() {
        return mCodecDropCoefficient.getValue();
    }

    public float getRenderDropCoefficient() {
        return mRenderDropCoefficient.getValue();
    }

    public float getSourceTimeCoefficient() {
        return mSourceTimeCoefficient.getValue();
    }

    public float getCodecTimeCoefficient() {
        return mCodecTimeCoefficient.getValue();
    }

    public float getRenderTimeCoefficient() {
        return mRenderTimeCoefficient.getValue();
    }

    public float getJitterNumCoefficient() {
        return mJitterNumCoefficient.getValue();
    }
}
