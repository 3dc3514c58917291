/*
 * Builds the video quality limits for one key namespace: a maximum bandwidth, a bandwidth history
 * size, and upper and lower bounds on playable bitrate, height and width. Every key is the
 * namespace passed to the constructor plus a fixed suffix, so subclasses can keep separate limits
 * under different prefixes. The three upper bounds are AllowlistBlocklistAvailabilityProfileConfig
 * values that hold a default per third-party profile name plus one separate default, parse results
 * with the int result parser, and are turned into plain ConfigurationValue<Integer> objects
 * through asConfigValue. The lower bounds are plain int values. All values are created once in the
 * constructor, and each getter only reads its value.
 */
package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileConfigParser;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.util.DataUnit;

/** The configuration class for video quality config keys */
public class VideoQualityConfig extends MediaConfigBase {
    
    /**
     * Bitrate defaults are in bits per second: 10,000,000 (10 Mbps) for the HD-class profiles and
     * 15,000,000 (15 Mbps) for the two UHD profiles.
     */
    private static final Integer DEFAULT_MAX_HD_PLAYABLE_BITRATE = 10_000_000;
    private static final Integer DEFAULT_MAX_UHD_PLAYABLE_BITRATE = 15_000_000;
    /**
     * Resolution defaults are taken from the smallest dimensions of the resolution bands. HD-class
     * profiles are capped at the 1080p band minimum and UHD profiles at the ultra-HD band minimum,
     * so these constants follow any change to those bands.
     */
    private static final Integer DEFAULT_MAX_HD_HORIZONTAL_RESOLUTION =
            VideoResolution.ResolutionBand.HD_1080P.getMinWidth();
    private static final Integer DEFAULT_MAX_UHD_HORIZONTAL_RESOLUTION =
            VideoResolution.ResolutionBand.ULTRA_HD.getMinWidth();
    private static final Integer DEFAULT_MAX_HD_VERTICAL_RESOLUTION =
            VideoResolution.ResolutionBand.HD_1080P.getMinHeight();
    private static final Integer DEFAULT_MAX_UHD_VERTICAL_RESOLUTION =
            VideoResolution.ResolutionBand.ULTRA_HD.getMinHeight();

    /**
     * All eight values are final and set only in the constructor, so their keys and defaults are
     * fixed when the object is created.
     */
    private final ConfigurationValue<Integer> mMaxBandwidth;
    private final ConfigurationValue<Integer> mMaxBandwidthHistoryCount;

    private final ConfigurationValue<Integer> mHighestPlayableBitrate;
    private final ConfigurationValue<Integer> mLowestPlayableBitrate;
    private final ConfigurationValue<Integer> mMaximumPlayableVerticalResolution;
    private final ConfigurationValue<Integer> mMinimumPlayableVerticalResolution;
    private final ConfigurationValue<Integer> mMaximumPlayableHorizontalResolution;
    private final ConfigurationValue<Integer> mMinimumPlayableHorizontalResolution;

    /**
     * Protected constructor
     * @param deviceConfig supplies the screen size used as default maximum resolution
     * @param mediaConfigNameSpace prefix of the config keys
     */
    protected VideoQualityConfig(final DeviceConfiguration deviceConfig,
            final String mediaConfigNameSpace) {
        // The default converts 2 megabytes to bits with DataUnit and truncates the float result to
        // int. The key suffix here is "_maxBandWidth" with a capital W, which must match the
        // server key exactly.
        mMaxBandwidth = newIntConfigValue(mediaConfigNameSpace + "_maxBandWidth",
                (int)DataUnit.MEGABYTES.toBits(2.0F));
        // Defaults to keeping 10 bandwidth history entries.
        mMaxBandwidthHistoryCount = newIntConfigValue(mediaConfigNameSpace
                        + "_maxBandwidthHistoryCount", 10);

        // Lists seven profile defaults. HD, HD_HEVC, HD_AV1, HDR and HDR_AV1 map to 10 Mbps, while
        // UHD_HDR and UHD_HDR_AV1 map to 15 Mbps. The value after the list, also 10 Mbps, is the
        // separate default that is not tied to a profile. Adding a profile here without adding it
        // to the two resolution configs below would leave the limits out of step.
        mHighestPlayableBitrate =
                new AllowlistBlocklistAvailabilityProfileConfig<>(
                        mediaConfigNameSpace + "_highestPlayableBitrate",
                        ThirdPartyConfigurationProfile.getInstance(),
                        AllowlistBlocklistAvailabilityProfileConfig
                                .generateDefaultProfileConfigValue(
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD,
                                                DEFAULT_MAX_HD_PLAYABLE_BITRATE),
                new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC,
                        DEFAULT_MAX_HD_PLAYABLE_BITRATE),
                new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1,
                        DEFAULT_MAX_HD_PLAYABLE_BITRATE),
                new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR,
                        DEFAULT_MAX_HD_PLAYABLE_BITRATE),
                new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1,
                        DEFAULT_MAX_HD_PLAYABLE_BITRATE),
                new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR,
                        DEFAULT_MAX_UHD_PLAYABLE_BITRATE),
                new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1,
                        DEFAULT_MAX_UHD_PLAYABLE_BITRATE)),
                        DEFAULT_MAX_HD_PLAYABLE_BITRATE,
                        ProfileConfigParser.IntProfileResultParser.getResultParser(),
                        false).asConfigValue();

        // Defaults to 0, so by default any non-negative bitrate clears this floor.
        mLowestPlayableBitrate =
                newIntConfigValue(mediaConfigNameSpace + "_lowestPlayableBitrate", 0);

        // Uses the same seven profiles as the bitrate config, with heights instead: the 1080p band
        // minimum for HD-class profiles and the ultra-HD minimum for the UHD ones. Unlike the
        // bitrate, the separate default here is the device's screen height, so it differs from
        // device to device.
        mMaximumPlayableVerticalResolution =
                new AllowlistBlocklistAvailabilityProfileConfig<>(
                        mediaConfigNameSpace + "_maximumPlayableVerticalResolution",
                        ThirdPartyConfigurationProfile.getInstance(),
                        AllowlistBlocklistAvailabilityProfileConfig
                                .generateDefaultProfileConfigValue(
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD,
                                                DEFAULT_MAX_HD_VERTICAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC,
                                                DEFAULT_MAX_HD_VERTICAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1,
                                                DEFAULT_MAX_HD_VERTICAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR,
                                                DEFAULT_MAX_HD_VERTICAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1,
                                                DEFAULT_MAX_HD_VERTICAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR,
                                                DEFAULT_MAX_UHD_VERTICAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1,
                                                DEFAULT_MAX_UHD_VERTICAL_RESOLUTION)),
                        deviceConfig.getScreenHeight(),
                        ProfileConfigParser.IntProfileResultParser.getResultParser(),
                        false).asConfigValue();

        // Defaults to 0, so by default no height is excluded.
        mMinimumPlayableVerticalResolution =
                newIntConfigValue(mediaConfigNameSpace + "_minimumPlayableVerticalResolution", 0);

        // Mirrors the vertical config, using band minimum widths per profile and the device's
        // screen width as the separate default.
        mMaximumPlayableHorizontalResolution =
                new AllowlistBlocklistAvailabilityProfileConfig<>(
                        mediaConfigNameSpace + "_maximumPlayableHorizontalResolution",
                        ThirdPartyConfigurationProfile.getInstance(),
                        AllowlistBlocklistAvailabilityProfileConfig
                                .generateDefaultProfileConfigValue(
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD,
                                                DEFAULT_MAX_HD_HORIZONTAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC,
                                                DEFAULT_MAX_HD_HORIZONTAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1,
                                                DEFAULT_MAX_HD_HORIZONTAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR,
                                                DEFAULT_MAX_HD_HORIZONTAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1,
                                                DEFAULT_MAX_HD_HORIZONTAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR,
                                                DEFAULT_MAX_UHD_HORIZONTAL_RESOLUTION),
                                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1,
                                                DEFAULT_MAX_UHD_HORIZONTAL_RESOLUTION)),
                        deviceConfig.getScreenWidth(),
                        ProfileConfigParser.IntProfileResultParser.getResultParser(),
                        false).asConfigValue();
        // Defaults to 0, so by default no width is excluded.
        mMinimumPlayableHorizontalResolution =
                newIntConfigValue(mediaConfigNameSpace + "_minimumPlayableHorizontalResolution", 0);
    }


    /**
     * @return the configured maximum bandwidth
     */
    public int getMaxBandwidth() {
        return mMaxBandwidth.getValue();
    }

    /**
     * @return the max number of pieces of bandwidth history to keep
     */
    public int getMaxBandwidthHistoryCount() {
        return mMaxBandwidthHistoryCount.getValue();
    }

    /**
     * @return the highest playable bitrate for the device, in bits per second
     */
    public int getHighestPlayableBitrate() {
        // Reads through the asConfigValue adapter, so this call returns the profile-aware bitrate
        // the same way a plain int config would.
        return mHighestPlayableBitrate.getValue();
    }

    /**
     * @return the lowest playable bitrate for the device, in bits per second
     */
    public int getLowestPlayableBitrate() {
        return mLowestPlayableBitrate.getValue();
    }

    /**
     * @return the maximum playable vertical resolution for the device
     */
    public int getMaximumPlayableVerticalResolution() {
        // The result is the profile-aware height limit, or the screen-height default built in the
        // constructor.
        return mMaximumPlayableVerticalResolution.getValue();
    }

    /**
     * @return the minimum playable vertical resolution for the device
     */
    public int getMinimumPlayableVerticalResolution() {
        return mMinimumPlayableVerticalResolution.getValue();
    }

    /**
     * @return the maximum playable horizontal resolution for the device
     */
    public int getMaximumPlayableHorizontalResolution() {
        // The result is the profile-aware width limit, or the screen-width default built in the
        // constructor.
        return mMaximumPlayableHorizontalResolution.getValue();
    }

    /**
     * @return the minimum playable horizontal resolution for the device
     */
    public int getMinimumPlayableHorizontalResolution() {
        // Unlike the three maximum getters, this is a plain namespaced int with no profile
        // handling.
        return mMinimumPlayableHorizontalResolution.getValue();
    }
}
