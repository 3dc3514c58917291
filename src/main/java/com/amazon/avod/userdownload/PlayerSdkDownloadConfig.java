package com.amazon.avod.userdownload;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

/**
 * Configuration class for PlayerSDK downloads.
 */
public class PlayerSdkDownloadConfig extends MediaConfigBase {
    /** If true, downloads from the PlayerSDK are enabled. */
    private final ConfigurationValue<Boolean> mEnablePlayerSdkDownloads
        = newBooleanConfigValue("playbackdownload_enablePlayerSdkDownload", true);

    /**
     * Returns instance of this config class.
     */
    public static PlayerSdkDownloadConfig getInstance() {
        // The holder class creates the single config instance on first call. The flag defaults to
        // true when no value is configured.
        return SingletonHolder.INSTANCE;
    }

    /** @return true if downloads from the PlayerSDK are enabled */
    public boolean enablePlayerSdkDownloads() {
        return mEnablePlayerSdkDownloads.getValue();
    }

    private static class SingletonHolder {
        private static final PlayerSdkDownloadConfig INSTANCE = new PlayerSdkDownloadConfig();
    }
}
