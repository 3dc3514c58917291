package com.amazon.avod.playback.perf.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import javax.annotation.Nonnull;

public class PlaybackPerfConfig extends ServerConfigBase {

    /**
     * Gets singleton instance of {@link PlaybackPerfConfig}.
     */
    @Nonnull
    public static PlaybackPerfConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    // holder class idiom - used for lazy singleton initialization
    private static final class SingletonHolder {
        /**
         * The JVM initializes this class once, on the first getInstance() call, which makes
         * construction lazy and thread-safe without locking.
         */
        private static final PlaybackPerfConfig INSTANCE = new PlaybackPerfConfig();
    }

    /**
     * Determines whether playback performance monitoring is enabled.
     */
    private final ConfigurationValue<Boolean> mIsPlaybackPerfEnabled = newBooleanConfigValue("playback_isPerfEnabled", false);

    /**
     * Private so the holder's instance is the only one; callers go through getInstance().
     */
    private PlaybackPerfConfig() {
    }

    /**
     * Returns whether playback performance monitoring is enabled.
     */
    public boolean isPlaybackPerfEnabled() {
        return mIsPlaybackPerfEnabled.getValue();
    }
}
