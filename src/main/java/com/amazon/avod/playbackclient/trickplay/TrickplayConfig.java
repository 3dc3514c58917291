/*
 * Holds the trickplay settings as configuration values in the "com.amazon.avod.trickplay"
 * namespace, each with a key, a default and a ConfigType. One lazily created instance is reached
 * through getInstance. Each getter reads its value at call time rather than caching it. The
 * last-allocation value is the only one that code writes back, through updateMaxAllocation.
 */
package com.amazon.avod.playbackclient.trickplay;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityProfileConfig;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileConfigParser;

public class TrickplayConfig extends ConfigBase {
    private static final String LOCAL_NAMESPACE = "com.amazon.avod.trickplay";

    /**
     * A relative path string with default "lastPlayedFrameImages". It is INTERNAL like the
     * allocation value below, while the feature switches and limits are SERVER values.
     */
    private final ConfigurationValue<String> mLastPlayedFrameImagesRelativePath =
            newStringConfigValue("lastPlayedFrameImages_relativePath", "lastPlayedFrameImages",
                    ConfigType.INTERNAL);

    /**
     * All three feature switches default to true, so trickplay stays on in each context unless
     * configuration turns it off.
     */
    private final ConfigurationValue<Boolean> mIsTrickplayEnabled =
            newBooleanConfigValue("IsTrickplayEnabled", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsTrickplayEnabledForXray =
            newBooleanConfigValue("IsTrickplayEnabledForXray", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsTrickplayEnabledOverWan =
            newBooleanConfigValue("IsTrickplayEnabledOverWAN", true, ConfigType.SERVER);
    // Desired resolution for trickplay differs per device profile.
    private final ConfigurationValue<String> mDesiredResolution =
            new AllowlistBlocklistAvailabilityProfileConfig<>(
                    "TrickplayResolution",
                    ThirdPartyConfigurationProfile.getInstance(),
                    AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD, FrameImageResolution.P720.getParamValue()),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC, FrameImageResolution.P720.getParamValue()),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1, FrameImageResolution.P720.getParamValue()),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR, FrameImageResolution.P720.getParamValue()),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1, FrameImageResolution.P720.getParamValue()),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR, FrameImageResolution.P720.getParamValue()),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1, FrameImageResolution.P720.getParamValue())),
                    FrameImageResolution.P480.getParamValue(),
                    ProfileConfigParser.StringProfileResultParser.getResultParser(),
                    false
            )
                    .asConfigValue();
    private final ConfigurationValue<Boolean> mShouldUseDeviceResolution =
            newBooleanConfigValue("playbackfeature_trickplay_useDeviceResolution", false,
                    ConfigType.SERVER);
    /**
     * Skip-back after a seek defaults to 3000 ms and is read as a long through
     * getSeekToSkipBackTimeMillis.
     */
    private final ConfigurationValue<Long> mSkipBackAfterSeekingTimeMillis =
            newLongConfigValue("TrickplaySeekToSkipBackTimeMillis", 3000L, ConfigType.SERVER);
    /**
     * The parse budget defaults to 100,000 bytes and is kept separate from the per-iteration
     * allocation below. That allocation starts at 1024 bytes and is the one value code can
     * overwrite.
     */
    private final ConfigurationValue<Integer> mMaxParseMemoryBytes =
            newIntConfigValue("TrickplayMaxParseBytes", 100_000, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mLastParseMemoryMaxBytes =
            newIntConfigValue("TrickplayIterationMaxByteAllocation", 1024, ConfigType.INTERNAL);

    /**
     * SingletonHolder's class initialization creates the instance on the first call only, and the
     * JVM runs that initialization once even when callers arrive concurrently.
     */
    public static final TrickplayConfig getInstance() {
        return TrickplayConfig.SingletonHolder.INSTANCE;
    }

    public boolean isTrickplayEnabled() {
        return mIsTrickplayEnabled.getValue();
    }

    public boolean isTrickplayEnabledForXray() {
        return mIsTrickplayEnabledForXray.getValue();
    }

    public boolean isTrickplayEnabledOverWAN() {
        return mIsTrickplayEnabledOverWan.getValue();
    }

    /**
     * Returns the profile-based string. The profile list pairs each of the seven named
     * ThirdPartyProfileName values with "720p", and "480p" is passed separately after that list.
     */
    public String getDesiredTrickplayResolution() {
        return mDesiredResolution.getValue();
    }

    public long getSeekToSkipBackTimeMillis() {
        return mSkipBackAfterSeekingTimeMillis.getValue();
    }

    public String getLastPlayedFrameImageRelativePath() {
        return mLastPlayedFrameImagesRelativePath.getValue();
    }

    public int getMaxTrickplayParseMemoryBytes() {
        return mMaxParseMemoryBytes.getValue();
    }

    public boolean shouldUseDeviceTrickplayResolution() {
        return mShouldUseDeviceResolution.getValue();
    }

    public int getPreviousMaxAllocation() {
        return mLastParseMemoryMaxBytes.getValue();
    }

    /**
     * Stores the byte count through updateValue on the same configuration value that
     * getPreviousMaxAllocation reads.
     */
    public void updateMaxAllocation(int maxAllocationBytes) {
        mLastParseMemoryMaxBytes.updateValue(maxAllocationBytes);
    }

    private static class SingletonHolder {
        private static final TrickplayConfig INSTANCE = new TrickplayConfig();
    }

    /**
     * Private, so getInstance is the only way to obtain a TrickplayConfig.
     */
    private TrickplayConfig() {
        super(LOCAL_NAMESPACE);
    }

    /**
     * Resolution names whose param strings, "480p" and "720p", are the values used in the
     * resolution setting.
     */
    public enum FrameImageResolution {
        P480("480p"),
        P720("720p");

        private final String mParamValue;

        FrameImageResolution(final String paramValue) {
            mParamValue = paramValue;
        }

        public String getParamValue() {
            return mParamValue;
        }
    }

}
