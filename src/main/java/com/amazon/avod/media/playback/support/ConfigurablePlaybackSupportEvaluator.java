/*
 * Answers playback capability questions (UHD, HD, HDR, HFR, Dolby Digital Plus, HEVC, AV1,
 * multi-key decryption, HDR formats) for a renderer scheme. It combines configuration switches
 * with the capability detector of that scheme. Each detector-backed query looks up the detector
 * again through the renderer scheme controller in getCapabilityDetector. For UHD, HD, HDR, HEVC
 * and AV1, the matching switch in the nested singleton PlaybackSupportConfig is checked first, so
 * a disabled switch skips the detector lookup. The video codec override list is either taken
 * straight from configuration or built from AVC plus whichever of HEVC and AV1 those checks
 * accept.
 */
package com.amazon.avod.media.playback.support;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityConfig;
import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityProfileConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileConfigParser;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.qahooks.PlaybackStreamingQualityLogger;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * A DeviceCapabilityDetector-based implementation of {@link PlaybackSupportEvaluator}
 */
public class ConfigurablePlaybackSupportEvaluator implements PlaybackSupportEvaluator {

    /** Video codec override value for AVC. */
    public static final String PRS_AVC_OVERRIDE = "H264";
    /** Video codec override value for HEVC. */
    public static final String PRS_HEVC_OVERRIDE = "H265";
    /** Video codec override value for AV1. */
    public static final String PRS_AV1_OVERRIDE = "AV1";

    /**
     * Holds the values behind the evaluator's switches: three allowlist/blocklist profile configs
     * for HDR, HEVC and AV1, a flag choosing how the codec override is built, two override lists,
     * and the device capability config that answers the UHD and HD questions. All of them are
     * created once, in the private constructor, through the holder class below.
     */
    static class PlaybackSupportConfig extends MediaConfigBase {
        /**
         * Forced override for the device's bitrate adaptations.
         */
        private final ConfigurationValue<List<String>> mDeviceBitrateAdaptationsOverride;
        /**
         * Forced override for the device's video codecs.
         */
        private final ConfigurationValue<List<String>> mDeviceVideoCodecOverride;
        /**
         * Determines whether the device will build the video codec override list using the list of
         * codecs supported by the underlying device.
         */
        private final ConfigurationValue<Boolean> mDeviceCapabilityBasedVideoCodecOverrideEnabled;
        /**
         * Determines if HDR support is enabled on the device.
         */
        private final AllowlistBlocklistAvailabilityConfig mIsHdrEnabled;
        /**
         * Determines if HEVC support is enabled on the device.
         */
        private final AllowlistBlocklistAvailabilityConfig mIsHevcEnabled;
        /**
         * Determines if AV1 support is enabled on the device.
         */
        private final AllowlistBlocklistAvailabilityConfig mIsAv1Enabled;
        /**
         * Access to the device capability configuration.
         */
        private final DeviceCapabilityConfig mDeviceCapabilityConfig;

        /**
         * Get a singleton instance of this configuration object
         */
        public static PlaybackSupportConfig getInstance() {
            // Touching SingletonHolder here triggers its class initialization on the first call
            // only, and the JVM runs that initialization once even with concurrent callers, so
            // every caller shares one instance without explicit locking.
            return SingletonHolder.INSTANCE;
        }

        /**
         * Private constructor for holder to instantiate
         */
        private PlaybackSupportConfig() {
            // HDR availability defaults come from four third-party profiles: HDR and UHD HDR, each
            // in plain and AV1 form. The trailing boolean arguments and the boolean result parser
            // match those given to the HEVC and AV1 configs below.
            mIsHdrEnabled = new AllowlistBlocklistAvailabilityProfileConfig<>(
                    "isHdrEnabled",
                    ThirdPartyConfigurationProfile.getInstance(),
                    AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(new ThirdPartyProfileConfigData[]{
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)}), false,
                    ProfileConfigParser.BooleanProfileResultParser.getResultParser(), false);
            // HEVC defaults span eleven profiles, from SD through UHD HDR, including the AV1
            // variants. Only SD_MEDIACODEC_SOFTWARE_PLAYREADY is built with an explicit
            // Boolean.FALSE; the other ten use the one-argument ThirdPartyProfileConfigData
            // constructor.
            mIsHevcEnabled = new AllowlistBlocklistAvailabilityProfileConfig<>(
                    "isHevcEnabled",
                    ThirdPartyConfigurationProfile.getInstance(),
                    AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(new ThirdPartyProfileConfigData[]{
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MCMD_L3_HEVC),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MCMD_L3_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY, Boolean.FALSE),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)}), false,
                    ProfileConfigParser.BooleanProfileResultParser.getResultParser(), false);
            // AV1 defaults list only the five profiles whose names end in AV1, and each of them
            // also appears in the HEVC list above.
            mIsAv1Enabled = new AllowlistBlocklistAvailabilityProfileConfig<>(
                    "isAv1Enabled",
                    ThirdPartyConfigurationProfile.getInstance(),
                    AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(new ThirdPartyProfileConfigData[]{
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MCMD_L3_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)}), false,
                    ProfileConfigParser.BooleanProfileResultParser.getResultParser(), false);
            // Defaults to true, so unless configuration turns it off the codec override is derived
            // from HEVC and AV1 support rather than read from prs_DeviceVideoCodecOverride.
            mDeviceCapabilityBasedVideoCodecOverrideEnabled = newBooleanConfigValue(
                    "playback_deviceCapabilityBasedVideoCodecOverrideEnabled", true);
            // Defaults to a list holding only "H264"; the evaluator returns it only when the flag
            // above is false.
            mDeviceVideoCodecOverride = newSemicolonDelimitedStringListConfigurationValue(
                    "prs_DeviceVideoCodecOverride", new String[]{PRS_AVC_OVERRIDE});
            // Defaults to an empty list, which the evaluator returns unchanged for every renderer
            // scheme.
            mDeviceBitrateAdaptationsOverride  = newSemicolonDelimitedStringListConfigurationValue(
                    "prs_DeviceBitrateAdaptationsOverride_2", new String[0]);
            // Guava's checkNotNull throws NullPointerException with the message
            // "deviceCapabilityConfig" when the shared instance is null, so building the singleton
            // fails instead of a later UHD or HD query.
            mDeviceCapabilityConfig = Preconditions.checkNotNull(DeviceCapabilityConfig.getInstance(), "deviceCapabilityConfig");
        }

        /**
         * Gets whether UHD playback is enabled by configuration.
         *
         * @return <code>true</code> if enabled, <code>false</code> if not
         */
        public boolean isUhdEnabled() {
            // UHD and HD switches come from DeviceCapabilityConfig, while the HDR, HEVC and AV1
            // switches come from the profile configs.
            return mDeviceCapabilityConfig.canPlayUltraHD();
        }

        /**
         * Gets whether HD playback is enabled by configuration.
         *
         * @return <code>true</code> if enabled, <code>false</code> if not
         */
        public boolean isHdEnabled() {
            return mDeviceCapabilityConfig.canPlayHD();
        }

        /**
         * Gets whether HDR playback is enabled by configuration.
         *
         * @return <code>true</code> if enabled, <code>false</code> if not
         */
        public boolean isHdrEnabled() {
            // Nothing is cached in this class, so each call returns whatever the profile config
            // reports at that moment.
            return mIsHdrEnabled.isAvailableForDevice();
        }

        /**
         * Gets whether HEVC playback is enabled by configuration.
         *
         * @return <code>true</code> if enabled, <code>false</code> if not
         */
        public boolean isHevcEnabled() {
            return mIsHevcEnabled.isAvailableForDevice();
        }

        /**
         * Gets whether AV1 playback is enabled by configuration.
         *
         * @return <code>true</code> if enabled, <code>false</code> if not
         */
        public boolean isAv1Enabled() {
            return mIsAv1Enabled.isAvailableForDevice();
        }

        /**
         * Gets whether the video codec override is built from the codecs supported by the
         * device rather than taken from the mDeviceVideoCodecOverride configuration value.
         *
         * @return true if determined by device capability; if false, the value of
         * mDeviceVideoCodecOverride will be used, directly
         */
        public boolean isDeviceCapabilityBasedVideoCodecOverrideEnabled() {
            return mDeviceCapabilityBasedVideoCodecOverrideEnabled.getValue();
        }

        /**
         * Gets the list of video codecs to apply as the device-specific, forced
         * override codec support.
         */
        @Nonnull
        public List<String> getDeviceVideoCodecOverride() {
            return mDeviceVideoCodecOverride.getValue();
        }

        /**
         * Gets the list of streaming formats to apply as the device-specific,
         * forced override streaming format configuration.
         */
        @Nonnull
        public List<String> getDeviceBitrateAdaptationsOverride() {
            return mDeviceBitrateAdaptationsOverride.getValue();
        }

        /**
         * Lazily constructs the singleton configuration object.
         */
        private static final class SingletonHolder {
            public static final PlaybackSupportConfig INSTANCE = new PlaybackSupportConfig();
        }
    }

    /**
     * Supplies the switches checked before the capability detector; it is the shared singleton
     * when the injected constructor is used.
     */
    private final PlaybackSupportConfig mConfig;
    /**
     * Source of the renderer scheme whose capability detector answers each query.
     */
    private final RendererSchemeController mRendererSchemeController;
    /**
     * Supplies the third condition of isUhdSupported, checked after the config switch and the
     * detector.
     */
    private final PlaybackConfig mPlaybackConfig;

    /**
     * Injection entry point: only the controller comes from the caller, while the support config
     * and PlaybackConfig are their shared singleton instances.
     */
    @Inject
    public ConfigurablePlaybackSupportEvaluator(@Nonnull final RendererSchemeController rendererSchemeController) {
        this(PlaybackSupportConfig.getInstance(), rendererSchemeController, PlaybackConfig.getInstance());
    }

    /**
     * Lets all three collaborators be passed in. Each is null-checked with Guava, so a missing one
     * fails here with its parameter name as the message.
     */
    ConfigurablePlaybackSupportEvaluator(@Nonnull final PlaybackSupportConfig config,
                                         @Nonnull final RendererSchemeController rendererSchemeController,
                                         @Nonnull final PlaybackConfig playbackConfig) {
        this.mConfig = Preconditions.checkNotNull(config, "config");
        this.mRendererSchemeController = Preconditions.checkNotNull(rendererSchemeController, "rendererSchemeController");
        this.mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
    }

    @Nonnull
    DeviceCapabilityDetector getCapabilityDetector(@Nullable final RendererSchemeType rendererSchemeType) {
        // The detector is not stored, so every query goes through the controller again. A null
        // scheme type is passed to the controller unchanged, with null as the second argument.
        final DeviceCapabilityDetector capabilityDetector =
                mRendererSchemeController.getRendererScheme(rendererSchemeType, null)
                        .getCapabilityDetector();
        
        // Under debug configuration the logger is handed the detector on every lookup, so it ends
        // up holding the one used by the most recent query.
        if (Framework.isDebugConfigurationEnabled()) {
            PlaybackStreamingQualityLogger.getInstance().setCapabilityDetector(capabilityDetector);
        }
        
        return capabilityDetector;
    }

    @Nonnull
    @Override
    public PlaybackSupportInfo getPlaybackSupportInfo(@Nullable final RendererSchemeType rendererSchemeType) {
        return getCapabilityDetector(rendererSchemeType).getPlaybackSupportInfo();
    }

    @Override
    public boolean isUhdSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        // Checks run in order: config switch, then detector, then PlaybackConfig. Because &&
        // short-circuits, a disabled switch means the detector is never fetched and the debug
        // logger is not given it. Example: switch on, detector true, PlaybackConfig false gives
        // false.
        final boolean hasSupport = mConfig.isUhdEnabled()
                && getCapabilityDetector(rendererSchemeType).isUhdSupported()
                && mPlaybackConfig.isUHDPlaybackSupported();
        
        if (Framework.isDebugConfigurationEnabled()) {
            // Reports the result whether true or false, but only under debug configuration.
            PlaybackStreamingQualityLogger.getInstance().pollUhdSupport(hasSupport);
        }
        
        return hasSupport;
    }

    @Override
    public boolean isHdSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        // Same short-circuit as UHD, but with no PlaybackConfig condition and no debug polling.
        return mConfig.isHdEnabled()
                && getCapabilityDetector(rendererSchemeType).isHdSupported();
    }

    @Override
    public boolean isHdrSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        return mConfig.isHdrEnabled()
                && getCapabilityDetector(rendererSchemeType).isHdrSupported();
    }

    @Override
    public boolean isHfrSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        // HFR and Dolby Digital Plus have no configuration switch, so the detector's answer is
        // returned directly.
        return getCapabilityDetector(rendererSchemeType).isHfrSupported();
    }

    @Override
    public boolean isDolbyDigitalPlusSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        return getCapabilityDetector(rendererSchemeType).isDolbyDigitalPlusSupported();
    }

    @Override
    public boolean isHevcSupported(@Nullable final RendererSchemeType rendererSchemeType) {
        // Needs both the profile-driven switch and the detector. The same check decides whether
        // "H265" joins the derived codec override list.
        return mConfig.isHevcEnabled()
                && getCapabilityDetector(rendererSchemeType).isHevcSupported();
    }

    @Override
    public boolean isAv1Supported(@Nullable final RendererSchemeType rendererSchemeType) {
        // Needs both the profile-driven switch and the detector. The same check decides whether
        // "AV1" joins the derived codec override list.
        return mConfig.isAv1Enabled()
                && getCapabilityDetector(rendererSchemeType).isAv1Supported();
    }

    @Nonnull
    @Override
    public List<String> getDeviceVideoCodecOverride(@Nullable final RendererSchemeType rendererSchemeType) {
        // With the capability-based flag off, the configured list (default ["H264"]) is returned
        // as is and the renderer scheme is ignored.
        if (!mConfig.isDeviceCapabilityBasedVideoCodecOverrideEnabled()) {
            return mConfig.getDeviceVideoCodecOverride();
        }

        // AVC is always the first entry of the derived list, whatever the detector reports.
        final ImmutableList.Builder<String> codecListBuilder = new ImmutableList.Builder<String>()
                .add(PRS_AVC_OVERRIDE);

        // Each of these checks looks up the capability detector again. Example: HEVC switch and
        // detector true with the AV1 switch off gives ["H264", "H265"]; with both supported the
        // result is ["H264", "H265", "AV1"], in that order.
        if (isHevcSupported(rendererSchemeType)) {
            codecListBuilder.add(PRS_HEVC_OVERRIDE);
        }

        if (isAv1Supported(rendererSchemeType)) {
            codecListBuilder.add(PRS_AV1_OVERRIDE);
        }

        // The built ImmutableList cannot be modified by callers.
        return codecListBuilder.build();
    }

    @Nonnull
    @Override
    public List<String> getDeviceBitrateAdaptationsOverride(@Nullable final RendererSchemeType rendererSchemeType) {
        // The renderer scheme is ignored; the configured list, empty by default, is returned for
        // every scheme.
        return mConfig.getDeviceBitrateAdaptationsOverride();
    }

    @Override
    public boolean isMultiKeyDecryptionSupported(
            @Nullable final RendererSchemeType rendererSchemeType,
            @Nonnull final ContentType contentType) {
        // Has no configuration gate; the content type goes straight to the detector.
        return getCapabilityDetector(rendererSchemeType).isMultiKeyDecryptionSupported(contentType);
    }

    @Nonnull
    @Override
    public ImmutableList<PlaybackResourceServiceConstants.HdrFormat> getSupportedHdrFormats(@Nullable final RendererSchemeType rendererSchemeType) {
        // Has no switch, so the detector's HDR formats are returned even when isHdrSupported would
        // be false because the HDR config is off.
        return getCapabilityDetector(rendererSchemeType).getSupportedHdrFormats();
    }
}
