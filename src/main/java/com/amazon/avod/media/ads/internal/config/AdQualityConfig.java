package com.amazon.avod.media.ads.internal.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.VideoQualityConfig;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;

/** {@link AdQualityConfig} is responsible for configuring the quality of ad. */
public class AdQualityConfig extends VideoQualityConfig {

    /**
     * Guarded by the synchronized getInstance, which is the only writer.
     */
    private static AdQualityConfig INSTANCE;
    protected static final String PREFIX = "ads";

    /**
     * Percentage padding on bitrates for switching up/down between Ads.
     * 0.2 represents value of 20% padding on bitrate.
     */
    private final ConfigurationValue<Float> mBitratePaddingPercentage =
            newFloatConfigValue("ads_bitratePaddingPercentage", 0.2f);

    /**
     * Lazily creates one shared instance. deviceConfig is only used on the first call; later calls
     * return that instance whatever is passed.
     */
    public static synchronized AdQualityConfig getInstance(final DeviceConfiguration deviceConfig) {
        if (INSTANCE == null) {
            INSTANCE = new AdQualityConfig(deviceConfig);
        }

        return INSTANCE;
    }

    private AdQualityConfig(final DeviceConfiguration deviceConfig) {
        super(deviceConfig, PREFIX);
    }

    /** Configuration to keep the percentage padding on bitrates for switching up/down between
     * Ads.*/
    public float getBitratePaddingPercentage() {
        return mBitratePaddingPercentage.getValue();
    }
}
