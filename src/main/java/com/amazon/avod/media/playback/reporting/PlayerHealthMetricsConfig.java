package com.amazon.avod.media.playback.reporting;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Configuration for playback health metrics.
 */
public class PlayerHealthMetricsConfig extends MediaConfigBase {

    /* Server side config. This is to turn on all playback health metrics. */
    private final ConfigurationValue<Boolean> mIsPlayerHealthReportEnabled;

    /* Server side config. This is to turn on buffer fullness report for any stale manifest case. */
    private final ConfigurationValue<Boolean> mIsBufferFullnessReportEnabledForStaleManifest;

    /* Server side config. This is to turn on buffer fullness report for acquisition errors. */
    private final ConfigurationValue<Boolean> mIsBufferFullnessReportEnabledForAcquisitionError;

    /* Server side config. The interval that the player reports buffer fullness stats (in ms). */
    private final ConfigurationValue<Long> mBufferFullnessReportIntervalMillis;

    /* Server side config. The number of consecutive buffer fullness reports. */
    private final ConfigurationValue<Integer> mConsecutiveBufferFullnessReportCount;

    /* Server side config. A buffer fullness level which is considered as critically low. */
    private final ConfigurationValue<Long> mCriticalLowLevelOfBufferFullness;

    /**
     * The holder class creates the instance on the first call, and JVM class initialization makes
     * that creation thread-safe.
     */
    public static PlayerHealthMetricsConfig getInstance() {
        return SingletonHolder.PLAYER_HEALTH_METRICS_CONFIG;
    }

    /**
     * Each default applies until the server supplies a value. The key strings are what the server
     * looks up, so they must stay as written even where they differ from the field names.
     */
    private PlayerHealthMetricsConfig() {
        mIsPlayerHealthReportEnabled = newBooleanConfigValue("playback_health_isPlayerHealthReportEnabled", true, ConfigType.SERVER);
        mIsBufferFullnessReportEnabledForStaleManifest = newBooleanConfigValue("playback_health_isBufferFullnessReportEnabledForStaleManifest", true, ConfigType.SERVER);
        // Unlike the other switches, acquisition-error buffer reporting is off unless the server
        // turns it on.
        mIsBufferFullnessReportEnabledForAcquisitionError = newBooleanConfigValue("playback_health_isBufferFullnessReportEnabledForAcquisitionError", false, ConfigType.SERVER);
        // Interval default is 3000 ms, that is, 3 seconds between buffer fullness reports.
        mBufferFullnessReportIntervalMillis = newLongConfigValue("playback_health_bufferFullnessReportIntervalMills", 3000L, ConfigType.SERVER);
        mConsecutiveBufferFullnessReportCount = newIntConfigValue("playback_health_continuousBufferFullnessReportCount", 10, ConfigType.SERVER);
        mCriticalLowLevelOfBufferFullness = newLongConfigValue("playback_health_criticalLowLevelOfBufferFullness", 25L, ConfigType.SERVER);
    }

    public boolean isPlayerHealthReportEnabled() {
        return mIsPlayerHealthReportEnabled.getValue();
    }

    public boolean isBufferFullnessReportEnabledForStaleManifest() {
        return mIsBufferFullnessReportEnabledForStaleManifest.getValue();
    }

    public boolean isBufferFullnessReportEnabledForAcquisitionError() {
        return mIsBufferFullnessReportEnabledForAcquisitionError.getValue();
    }

    public long getBufferFullnessReportIntervalMillis() {
        return mBufferFullnessReportIntervalMillis.getValue();
    }

    public int getContinuousBufferFullnessReportCount() {
        return mConsecutiveBufferFullnessReportCount.getValue();
    }

    public long getCriticalLowLevelOfBufferFullness() {
        return mCriticalLowLevelOfBufferFullness.getValue();
    }

    /**
     * No instance exists until getInstance() first touches this class.
     */
    private static class SingletonHolder {
        private static final PlayerHealthMetricsConfig PLAYER_HEALTH_METRICS_CONFIG = new PlayerHealthMetricsConfig();
    }
}
