/*
 * Exposes three download settings, two boolean flags and an integer length limit, each read from a
 * named configuration key with a built-in default. One shared instance is handed out through
 * getInstance. Each getter reads its ConfigurationValue again on every call instead of caching the
 * result.
 */
package com.amazon.avod.media.download.internal;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Configuration for playback downloads
 */
public class PlaybackDownloadConfig extends MediaConfigBase {

    private final ConfigurationValue<Boolean> mDoDownloadDiskPersistenceSanityCheck = newBooleanConfigValue(
            "playback_download_doDownloadDiskPersistenceSanityCheck", true);
    /**
     * Defaults to false, so by default the sanity check is on and the fixes setting is off.
     */
    private final ConfigurationValue<Boolean> mDoDownloadDiskPersistenceSanityCheckFixes = newBooleanConfigValue(
            "playback_download_doDownloadDiskPersistenceSanityCheckFixes", false);

    /**
     * Defaults to 500 when the key is not configured.
     */
    private final ConfigurationValue<Integer> mMaximumInsightsFieldLength = newIntConfigValue(
            "playback_download_maximumInsightsFieldLength", 500);

    public static PlaybackDownloadConfig getInstance() {
        return PlaybackDownloadConfig.SingletonHolder.INSTANCE;
    }

    public boolean doDownloadDiskPersistenceSanityCheck() {
        return mDoDownloadDiskPersistenceSanityCheck.getValue();
    }

    public boolean doDownloadDiskPersistenceSanityCheckFixes() {
        return mDoDownloadDiskPersistenceSanityCheckFixes.getValue();
    }

    public int getMaximumInsightsFieldLength() {
        return mMaximumInsightsFieldLength.getValue();
    }

    /**
     * The nested holder class is initialized only on first access from getInstance, and JVM class
     * initialization creates exactly one instance even when callers race.
     */
    private static class SingletonHolder {
        private static final PlaybackDownloadConfig INSTANCE = new PlaybackDownloadConfig();
    }
}
