package com.amazon.avod.dash.config.downloadtogo;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.dash.quality.heuristic.DownloadConfig;
import com.amazon.avod.dash.config.g2s2.G2S2DownloadConfig;

/**
 * Control flags for the G2 Dash Heuristics and Throughput Based Bitrate Selector when being used for DTG background downloads
 */
public class BackgroundDownloadConfig extends G2S2DownloadConfig implements DownloadConfig {
    /**
     * Max number of concurrent outstanding http requests.
     */
    private final ConfigurationValue<Integer> mMaxConcurrentRequests =
            newIntConfigValue("playback_dashBackgroundDownloadMaxConcurrentRequests", 5);

    /**
     * A background-specific key replaces the inherited limit, defaulting to 5 concurrent requests.
     * The value is read through the ConfigurationValue on every call.
     */
    @Override
    public int getMaxConcurrentRequests() {
        return mMaxConcurrentRequests.getValue();
    }

    /**
     * Returns the singleton instance of {@link BackgroundDownloadConfig} to which all callers should refer.
     */
    public static BackgroundDownloadConfig getInstanceForBackgroundDownload() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Private so this class can be a singleton.
     */
    private BackgroundDownloadConfig() { }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstanceForBackgroundDownload
     * call, and class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static BackgroundDownloadConfig INSTANCE = new BackgroundDownloadConfig();
    }
}
