/*
 * Process-wide singleton exposing three continuous-optimization settings: an on/off switch, a
 * blocklist of playback-setting groups and a flag for using bandwidth stats. Each getter calls
 * getValue on its ConfigurationValue every time instead of caching the result.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

import java.util.Set;

import javax.annotation.Nonnull;

public class MidStreamOptimizationConfig extends MediaConfigBase {
    /**
     * Both boolean settings default to false and are registered with ConfigType.SERVER.
     */
    private final ConfigurationValue<Boolean> mIsContinuousOptimizationEnabled =
            newBooleanConfigValue("continuousOptimization_isContinuousOptimizationEnabled",
                    false, ConfigType.SERVER);
    /**
     * The key holds a semicolon-delimited list; with no value set, the four defaults shown apply.
     */
    private final ConfigurationValue<Set<String>> mPlaybackSettingsOverrideBlocklist =
            newSemicolonDelimitedStringSetConfigurationValue(
                    "continuousOptimization_playbackSettingsOverrideBlocklist",
                    new String[]{"playback", "buffer", "qoe", "filter"});

    private final ConfigurationValue<Boolean> mShouldUseBandwidthStats =
            newBooleanConfigValue("continuousOptimization_shouldUseBandwidthStats",
                    false, ConfigType.SERVER);

    private MidStreamOptimizationConfig() {
    }

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM's class
     * initialization makes that single construction thread-safe.
     */
    private static class SingletonHolder {
        private static final MidStreamOptimizationConfig INSTANCE = new MidStreamOptimizationConfig();
    }

    public static MidStreamOptimizationConfig getInstance() {
        return MidStreamOptimizationConfig.SingletonHolder.INSTANCE;
    }

    public boolean isContinuousOptimizationEnabled() {
        return mIsContinuousOptimizationEnabled.getValue();
    }

    public @Nonnull Set<String> getPlaybackSettingsOverrideBlocklist() {
        return  mPlaybackSettingsOverrideBlocklist.getValue();
    }

    public boolean shouldUseBandwidthStats() {
        return  mShouldUseBandwidthStats.getValue();
    }
}
