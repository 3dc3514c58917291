/*
 * Exposes eight server-controlled boolean flags that gate the playback actions player control,
 * play/pause, seek forward and seek backward, each in a default-key and an override-key variant.
 * Every getter reads its own ConfigurationValue when called, and no getter combines a default flag
 * with its override flag. Callers reach the shared instance through getInstance.
 */
package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

/**
 * Contains config properties for time shift policy enabled for each of the default key and common
 * override key playback actions.
 */
public class TimeShiftPolicyConfig extends ServerConfigBase {

    /**
     * Each action has one default-key flag and one override-key flag, and all eight default to
     * true, so an action stays enabled unless its server value turns it off.
     */
    private final ConfigurationValue<Boolean> mIsPlayerControlDefaultKeyEnabled =
            newBooleanConfigValue("playback_isPlayerControlEnabled", true);

    private final ConfigurationValue<Boolean> mIsPlayPauseDefaultKeyEnabled =
            newBooleanConfigValue("playback_isPlayPauseEnabled", true);

    private final ConfigurationValue<Boolean> mIsSeekForwardDefaultKeyEnabled =
            newBooleanConfigValue("playback_isSeekForwardEnabled", true);

    private final ConfigurationValue<Boolean> mIsSeekBackwardDefaultKeyEnabled =
            newBooleanConfigValue("playback_isSeekBackwardEnabled", true);

    /**
     * Override flags use their own keys with an "Override" segment, so they can be switched
     * without touching the default-key flags above.
     */
    private final ConfigurationValue<Boolean> mIsPlayerControlOverrideKeyEnabled =
            newBooleanConfigValue("playback_isPlayerControlOverrideEnabled", true);

    private final ConfigurationValue<Boolean> mIsPlayPauseOverrideKeyEnabled =
            newBooleanConfigValue("playback_isPlayPauseOverrideEnabled", true);

    private final ConfigurationValue<Boolean> mIsSeekForwardOverrideKeyEnabled =
            newBooleanConfigValue("playback_isSeekForwardOverrideEnabled", true);

    private final ConfigurationValue<Boolean> mIsSeekBackwardOverrideKeyEnabled =
            newBooleanConfigValue("playback_isSeekBackwardOverrideEnabled", true);

    /**
     * Holder idiom: INSTANCE is built only when getInstance first touches SingletonHolder, and JVM
     * class initialization runs that construction once even when callers race.
     */
    private static final class SingletonHolder {
        private static final TimeShiftPolicyConfig INSTANCE = new TimeShiftPolicyConfig();
    }

    /** @return The singleton instance */
    public static TimeShiftPolicyConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Package-private, so code outside this package must go through getInstance and shares one set
     * of flag objects.
     */
    TimeShiftPolicyConfig() { }

    /**
     * The four default-key getters each return the current value of one flag.
     */
    public boolean isPlayerControlEnabled() {
        return mIsPlayerControlDefaultKeyEnabled.getValue();
    }

    public boolean isPlayPauseEnabled() {
        return mIsPlayPauseDefaultKeyEnabled.getValue();
    }

    public boolean isSeekForwardEnabled() {
        return mIsSeekForwardDefaultKeyEnabled.getValue();
    }

    public boolean isSeekBackwardEnabled() {
        return mIsSeekBackwardDefaultKeyEnabled.getValue();
    }

    /**
     * The override getters report only the override flags, so a caller that wants both variants
     * must query both.
     */
    public boolean isPlayerControlOverrideKeyEnabled() {
        return mIsPlayerControlOverrideKeyEnabled.getValue();
    }

    public boolean isPlayPauseOverrideKeyEnabled() {
        return mIsPlayPauseOverrideKeyEnabled.getValue();
    }

    public boolean isSeekForwardOverrideKeyEnabled() {
        return mIsSeekForwardOverrideKeyEnabled.getValue();
    }

    public boolean isSeekBackwardOverrideKeyEnabled() {
        return mIsSeekBackwardOverrideKeyEnabled.getValue();
    }
}
