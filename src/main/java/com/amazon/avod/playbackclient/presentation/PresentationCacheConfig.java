package com.amazon.avod.playbackclient.presentation;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A helper for common PresentationCache configurations.
 */
public class PresentationCacheConfig extends MediaConfigBase {

    private final ConfigurationValue<Boolean> mShouldDisableWhisperCacheDuringPreinit =
            newBooleanConfigValue("shouldDisableWhisperCacheDuringPreinit", false);

    private final ConfigurationValue<Boolean> mPreferContentIdForVideoSpecMatch =
            newBooleanConfigValue("preferContentIdForVideoSpecMatch", true);

    private final ConfigurationValue<Boolean> mShouldUseCachedNetworkInfo =
            newBooleanConfigValue("presentationCache_shouldUseCachedNetworkInfo", false);

    private final ConfigurationValue<Boolean> mShouldOverrideMaxCacheSize =
            newBooleanConfigValue("presentationCache_shouldOverrideMaxCacheSize", false);

    /**
     * Used in place of the cache's own size calculation only when the override flag above is true;
     * its default of 1 equals the PresentationCache default size.
     */
    private final ConfigurationValue<Integer> mMaxCacheSize =
            newIntConfigValue("presentationCache_maxCacheSize", 1);

    /**
     * The default is 2 seconds, configured as a count of milliseconds (2000) and marked
     * ConfigType.SERVER.
     */
    private final TimeConfigurationValue mSpecStartTimeMatchThreshold = newTimeConfigurationValue(
            "playback_specStartTimeMatchThresholdMillis",
            TimeSpan.fromSeconds(2),
            TimeUnit.MILLISECONDS,
            ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldDestroyDuplicatePresentation =
            newBooleanConfigValue("presentationCache_shouldDestroyDuplicatePresentation", false);

    private final ConfigurationValue<Boolean> mShouldReplayEventsForCachedPresentation =
            newBooleanConfigValue("presentationCache_shouldReplayEventsForCachedPresentation", true);

    /**
     * Holder idiom: INSTANCE is built lazily on the first getInstance() call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static final class SingletonHolder {
        private static final PresentationCacheConfig INSTANCE = new PresentationCacheConfig();
    }

    public static PresentationCacheConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PresentationCacheConfig() {
        // singleton, use getInstance()
    }

    public boolean shouldDisableWhisperCacheDuringPreinit() {
        return mShouldDisableWhisperCacheDuringPreinit.getValue();
    }

    public boolean preferContentIdForVideoSpecMatch() {
        return mPreferContentIdForVideoSpecMatch.getValue();
    }

    public boolean shouldUseCachedNetworkInfo() {
        return mShouldUseCachedNetworkInfo.getValue();
    }

    /**
     * @return the start time difference threshold that must be met for two VideoSpecification instances to match.
     */
    @Nonnull
    public TimeSpan getSpecStartTimeMatchThreshold() {
        return mSpecStartTimeMatchThreshold.getValue();
    }

    /** Configured maximum presentation cache size. */
    public int getMaxPresentationCacheSize() {
        return mMaxCacheSize.getValue();
    }

    /**
     * @return whether or not the presentation cache should use {@link #getMaxPresentationCacheSize()} instead of its
     *         own calculation to determine the cache size
     */
    public boolean shouldOverrideMaxPresentationCacheSize() {
        return mShouldOverrideMaxCacheSize.getValue();
    }

    /**
     * @return whether or not the presentation cache should destroy duplicate presentations
     */
    public boolean shouldDestroyDuplicatePresentation() {
        return mShouldDestroyDuplicatePresentation.getValue();
    }

    /**
     * @return whether or not events should be replayed for cached presentations.
     */
    public boolean shouldReplayEventsForCachedPresentation() {
        return mShouldReplayEventsForCachedPresentation.getValue();
    }
}
