/*
 * Holds the rapid recap switch and the fallbacks used for slates, on one instance behind
 * getInstance. Each getter reads its ConfigurationValue on every call. The slate durations and
 * urls are separate keys, so the server can change one without the others.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

import javax.annotation.Nonnull;

/**
 * Settings of rapid recap (a short recap played before live content): whether it is requested, and the slates shown
 * around it when the response gives none.
 */
public class RapidRecapConfig extends MediaConfigBase {

    private static final RapidRecapConfig INSTANCE = new RapidRecapConfig();

    /**
     * Off by default, so rapid recap stays disabled unless the server turns it on.
     */
    private final ConfigurationValue<Boolean> mIsRapidRecapEnabled = newBooleanConfigValue("playback_isRapidRecapEnabled", false);
    /**
     * The defaults give a window of 3 to 5 seconds. Both values are whole seconds and are read
     * independently, so the server must keep the minimum at or below the maximum.
     */
    private final ConfigurationValue<Integer> mDefaultSlateMinDurationSec = newIntConfigValue("playback_rapidRecapDefaultSlateMinDurationSec", 3);
    private final ConfigurationValue<Integer> mDefaultSlateMaxDurationSec = newIntConfigValue("playback_rapidRecapDefaultSlateMaxDurationSec", 5);
    /**
     * The intro and outro fallbacks are separate keys and can point at different slates.
     */
    private final ConfigurationValue<String> mIntroSlateFallbackUrl = newStringConfigValue("playback_rapidRecapIntroSlateFallbackUrl", "");
    private final ConfigurationValue<String> mOutroSlateFallbackUrl = newStringConfigValue("playback_rapidRecapOutroSlateFallbackUrl", "");

    public static RapidRecapConfig getInstance() {
        return INSTANCE;
    }

    private RapidRecapConfig() {
    }

    public boolean isRapidRecapEnabled() {
        return mIsRapidRecapEnabled.getValue();
    }

    /**
     * @return The minimum display duration of a slate whose response gives none, in seconds.
     */
    public int getDefaultSlateMinDurationSec() {
        return mDefaultSlateMinDurationSec.getValue();
    }

    /**
     * @return The maximum display duration of a slate whose response gives none, in seconds.
     */
    public int getDefaultSlateMaxDurationSec() {
        return mDefaultSlateMaxDurationSec.getValue();
    }

    /**
     * @return The url of the intro slate used when the response gives none.
     */
    @Nonnull
    public String getIntroSlateFallbackUrl() {
        return mIntroSlateFallbackUrl.getValue();
    }

    /**
     * @return The url of the outro slate used when the response gives none.
     */
    @Nonnull
    public String getOutroSlateFallbackUrl() {
        return mOutroSlateFallbackUrl.getValue();
    }
}
