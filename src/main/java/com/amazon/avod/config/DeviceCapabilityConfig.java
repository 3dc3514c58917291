package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityConfig;
import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityProfileConfig;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileConfigParser;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Configuration of the features currently supported by the device.
 *
 * @deprecated Please use DeviceCapabilities to read capabilities of the current device or DeviceTraits for information about the device.
 */
@Deprecated
@javax.inject.Singleton
public class DeviceCapabilityConfig extends ConfigBase {
    /**
     * The holder class defers construction to the first getInstance() call. JVM class
     * initialisation runs it once, even across threads.
     */
    private static class Singleton {
        private static DeviceCapabilityConfig INSTANCE = new DeviceCapabilityConfig();
    }

    public static final DeviceCapabilityConfig getInstance() {
        return Singleton.INSTANCE;
    }

    private final AllowlistBlocklistAvailabilityConfig mCanPlayHD;
    private final AllowlistBlocklistAvailabilityConfig mCanPlay1080pHD;
    private final AllowlistBlocklistAvailabilityConfig mCanPlayUltraHD;

    private final ConfigurationValue<Boolean> mSupportsDolby5dot1;
    private final ConfigurationValue<Boolean> mIsDDPlusWithAtmosSupported;
    private final ConfigurationValue<Boolean> mSupportsWANStreaming;
    private final ConfigurationValue<Boolean> mSupportsDownloading;

    /**
     * Used only by the holder. The package-private constructor lets the three availability configs
     * be passed in directly.
     */
    private DeviceCapabilityConfig() {
        this(createCanPlayHD(), createCanPlay1080pHD(), createCanPlayUltraHD());
    }

    @Nonnull
    private static AllowlistBlocklistAvailabilityProfileConfig createCanPlayHD() {
        // The default is built from all seven HD, HDR and UHD profile names, so the UHD profiles
        // count toward HD too.
        return new AllowlistBlocklistAvailabilityProfileConfig<>(
                "canPlayHD",
                ThirdPartyConfigurationProfile.getInstance(),
                AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)
                ),
                false,
                ProfileConfigParser.BooleanProfileResultParser.getResultParser(),
                false
        );
    }

    @Nonnull
    private static AllowlistBlocklistAvailabilityProfileConfig createCanPlay1080pHD() {
        // Same default profile list and flags as canPlayHD; only the key "canPlay1080pHD" differs.
        return new AllowlistBlocklistAvailabilityProfileConfig(
                "canPlay1080pHD",
                ThirdPartyConfigurationProfile.getInstance(),
                AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)
                ),
                false,
                ProfileConfigParser.BooleanProfileResultParser.getResultParser(),
                false
        );
    }

    @Nonnull
    private static AllowlistBlocklistAvailabilityProfileConfig createCanPlayUltraHD() {
        // Only the two UHD_HDR profiles are in this default, a subset of the HD list.
        return new AllowlistBlocklistAvailabilityProfileConfig(
                "canPlayUltraHD",
                ThirdPartyConfigurationProfile.getInstance(),
                AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)
                ),
                false,
                ProfileConfigParser.BooleanProfileResultParser.getResultParser(),
                false
        );
    }

    DeviceCapabilityConfig(@Nonnull final AllowlistBlocklistAvailabilityConfig canPlayHD,
                           @Nonnull final AllowlistBlocklistAvailabilityConfig canPlay1080pHD,
                           @Nonnull final AllowlistBlocklistAvailabilityConfig canPlayUltraHD) {
        super("com.amazon.avod.config.DeviceCapabilityConfig");
        mCanPlayHD = Preconditions.checkNotNull(canPlayHD);
        mCanPlay1080pHD = Preconditions.checkNotNull(canPlay1080pHD);
        mCanPlayUltraHD = Preconditions.checkNotNull(canPlayUltraHD);

        // Key strings differ from field names, for example "isWANStreamingSupported" and
        // "audio_isDolbyDigitalPlusWithAtmosSupported", so search by key. Dolby 5.1 and Atmos
        // default to false; WAN streaming and downloading default to true. All are SERVER values.
        mSupportsDolby5dot1 = newBooleanConfigValue("supportsDolby5dot1", false, ConfigType.SERVER);
        mIsDDPlusWithAtmosSupported =
                newBooleanConfigValue("audio_isDolbyDigitalPlusWithAtmosSupported", false, ConfigType.SERVER);
        mSupportsWANStreaming = newBooleanConfigValue("isWANStreamingSupported", true, ConfigType.SERVER);
        mSupportsDownloading = newBooleanConfigValue("supportsDownloading", true, ConfigType.SERVER);
    }


    /**
     * @return true if the current device can play HD content in any format.
     */
    public boolean canPlayHD() {
        // Depends on the device's third-party configuration profile, not on a single flag.
        return mCanPlayHD.isAvailableForDevice();
    }

    /**
     * @return true if the current device can play 1080p HD content in any format.
     */
    public boolean canPlay1080pHD() {
        return mCanPlay1080pHD.isAvailableForDevice();
    }

    /**
     * @return true if the current device can play UHD content in any format.
     */
    public boolean canPlayUltraHD() {
        return mCanPlayUltraHD.isAvailableForDevice();
    }

    /**
     * This is the capability config indicating whether the current device can support 5.1 audio, and not whether it can stream content
     * that uses that audio. Device could still do SD streaming while not supporting Dolby 5.1.
     * @return true if device can support 5.1 audio; false otherwise.
     */
    public boolean supportsDolby51() {
        return mSupportsDolby5dot1.getValue();
    }

    /**
     * This is the capability config indicating whether the device can support DD+ Atmos.
     * @return true if device can DD+ Atmos audio; false otherwise.
     */
    public boolean isDolbyDigitalPlusWithAtmosSupported() {
        return mIsDDPlusWithAtmosSupported.getValue();
    }

    /**
     * This is the capability config indicating whether the device can support streaming over WAN.
     * @return true if device can support streaming; false otherwise.
     */
    public boolean supportsWANStreaming() {
        return mSupportsWANStreaming.getValue();
    }

    /**
     * This is the capability config indicating whether the device can support downloading.
     * @return true if device can support Downloading; false otherwise.
     */
    public boolean supportsDownloading() {
        return mSupportsDownloading.getValue();
    }
}
