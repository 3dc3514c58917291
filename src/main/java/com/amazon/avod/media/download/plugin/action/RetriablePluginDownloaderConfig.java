/*
 * Holds the retry and backoff settings for RetriablePluginDownloader as named configuration values
 * with defaults. Getters expose the settings, and a single lazily built instance is shared. Each
 * getter reads its value at the time of the call.
 */
package com.amazon.avod.media.download.plugin.action;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

/**
 * Provides configuration values for download related configurations.
 */
public class RetriablePluginDownloaderConfig extends MediaConfigBase {
    // Number of download attempts before giving up.
    private final ConfigurationValue<Integer> mNumRetries =
            newIntConfigValue("pluginDownloader_numRetries", 5);

    // This is to enable/disable exponential back-off. When exponential back-off is disabled, the
    // downloader will sleep only for {@code minBackOffMillis} milliseconds on retries. When enabled,
    // it will use an exponential back-off built from {@code minBackOffMillis},
    // {@code maxBackOffMillis} and the growth factor.
    private final ConfigurationValue<Boolean> mEnableExponentialBackoff =
            newBooleanConfigValue("pluginDownloader_enableExponentialBackoff", true);

    /**
     * Also used as the fixed sleep between attempts when exponential backoff is off; defaults to
     * 500 ms.
     */
    private final TimeConfigurationValue mMinBackOffMillis =
            newTimeConfigurationValue("pluginDownloader_minBackOffMillis",
                    TimeSpan.fromMilliseconds(500L), TimeUnit.MILLISECONDS);

    /**
     * Upper bound handed to ExponentialBackoff; defaults to 10000 ms.
     */
    private final TimeConfigurationValue mMaxBackOffMillis =
            newTimeConfigurationValue("pluginDownloader_maxBackOffMillis", TimeSpan.fromMilliseconds(10000L),
                    TimeUnit.MILLISECONDS);

    // The growth factor that controls how fast the exponential backoff time can grow.
    private final ConfigurationValue<Float> mBackOffGrowthFactor =
            newFloatConfigValue("pluginDownloader_backOffGrowthFactor", 2.0f);

    /**
     * The holder class defers construction until the first call, and class initialisation ensures
     * the instance is created only once.
     */
    public static RetriablePluginDownloaderConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The value is unboxed here. It counts total attempts, 5 by default, as the loop in
     * RetriablePluginDownloader uses it.
     */
    public int getNumRetries() {
        return mNumRetries.getValue();
    }

    public boolean isExponentialBackoffEnabled() {
        return mEnableExponentialBackoff.getValue();
    }

    public TimeSpan getMinBackOffMillis() {
        return mMinBackOffMillis.getValue();
    }

    public TimeSpan getMaxBackOffMillis() {
        return mMaxBackOffMillis.getValue();
    }

    public float getBackOffGrowthFactor() {
        return mBackOffGrowthFactor.getValue();
    }

    private static final class SingletonHolder {
        private static final RetriablePluginDownloaderConfig INSTANCE = new RetriablePluginDownloaderConfig();
    }
}
