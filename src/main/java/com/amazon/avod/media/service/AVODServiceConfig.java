/*
 * Answers playback questions for this device from configuration values created once, through a
 * lazily built singleton. The private constructor builds three profile-based configs and passes
 * them, with the device model and hardware strings, to a package-private constructor that also
 * creates the plain config values. The DASH decision checks in a fixed order: live content, then
 * the smooth override, then the two block lists, then the profile config for the consumption type.
 * The HFR decision tries the static flag first, then the support evaluator, then the
 * profile-or-weblab gate, and finally the performance evaluator's verdict. Every getter reads its
 * config value when called, not in the constructor.
 */
package com.amazon.avod.media.service;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.os.Build;

import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.smoothstream.quality.HighFrameRateQualityHolderInterface;
import com.amazon.avod.content.smoothstream.quality.HighFrameRateQualityHolderProvider;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityProfileConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.profiles.CanonicalDeviceModel;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileConfigParser;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Server-driven playback service configuration
 */
public class AVODServiceConfig extends MediaConfigBase {

    /*package*/ static final String KEY_MANUFACTURER_DEVICE_MODEL_BLOCK_LIST = "dashManufacturerDeviceModelBlacklist";

    /*package*/ static final String KEY_HARDWARE_BLOCK_LIST = "dashHardwareBlacklist";

    /*package*/ static final String KEY_IS_DASH_STREAMING_OVERRIDE_ENABLED = "isDashStreamingOverrideEnabled_3";

    /*package*/ static final String KEY_IS_DASH_DOWNLOAD_OVERRIDE_ENABLED = "isDashDownloadOverrideEnabled_2";

    /**
     * Canonical device model name, matched exactly against the manufacturer/model block list in
     * isDashOverrideEnabled.
     */
    private final String mManufacturerDeviceModel;
    /**
     * Build.HARDWARE in production, matched exactly against the hardware block list.
     */
    private final String mHardware;
    /**
     * When true, non-live content never gets DASH, whatever the block lists or profiles say.
     */
    private final ConfigurationValue<Boolean> mIsSmoothOverrideEnabled;
    /**
     * Semicolon-delimited set whose default is an empty array, so nothing is blocked unless the
     * config supplies entries.
     */
    private final ConfigurationValue<Set<String>> mDashManufacturerDeviceModelBlackList;
    private final ConfigurationValue<Set<String>> mHardwareBlackList;
    private final ConfigurationValue<Boolean> mIsMiyagiEnabled;
    private final ConfigurationValue<Boolean> mIsContentUrlOverrideEnabled;
    private final ConfigurationValue<String> mContentUrlOverrideValue;
    private final ConfigurationValue<Long> mAdvertisingIdCollectorTimeoutInMillis;
    private final ConfigurationValue<Boolean> mAdvertisingIdCollectorUseStaleData;
    private final ConfigurationValue<String> mLiveManifestCapabilities;
    private final ConfigurationValue<Boolean> mSupportsEmbeddedTrickplay;
    private final ConfigurationValue<Boolean> mSupportsDAIEmbeddedTrickplay;
    private final ConfigurationValue<Boolean> mShouldPassAppIdentificationParameterInPlaybackUrlCalls;
    private final ConfigurationValue<Boolean> mShouldReportPlayheadInLive;
    private final ConfigurationValue<Boolean> mIsHFREnabled;
    /**
     * Built from the "isVideoFrameRateOverrideEnabled" profile key, not a key named after this
     * field; it is one of the two ways through the auto-HFR gate.
     */
    private final AllowlistBlocklistAvailabilityProfileConfig<Boolean> mIsAutoHFREnabled;
    private final ConfigurationValue<Boolean> mIsAutoHFRWeblabEnabled;
    /**
     * Supplies the performance evaluator's verdict, consulted only after both earlier HFR gates
     * pass.
     */
    private final HighFrameRateQualityHolderInterface mHighFrameRateQualityHolder;
    /**
     * One per consumption type; isDashOverrideEnabled picks between this and the download config
     * by ConsumptionType.
     */
    private final AllowlistBlocklistAvailabilityProfileConfig<Boolean> mIsDashStreamingOverrideEnabled;
    private final AllowlistBlocklistAvailabilityProfileConfig<Boolean> mIsDashDownloadOverrideEnabled;
    private final ConfigurationValue<Boolean> mAllowHdrDownloads;
    private final ConfigurationValue<Boolean> mIgnoreStateWhenReportingPlaybackExit;

    /**
     * @return a singleton instance of this class
     */
    public static AVODServiceConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AVODServiceConfig() {
        // The three profile configs list the same seven ThirdPartyProfileName entries and pass
        // false for enableAllDevices; only their keys and final boolean differ (true for
        // streaming, false for download and frame rate). The third becomes isAutoHFREnabled.
        this(
            CanonicalDeviceModel.INSTANCE.getCanonicalDeviceModelName(),
            Build.HARDWARE,
            new AllowlistBlocklistAvailabilityProfileConfig<>(
                    KEY_IS_DASH_STREAMING_OVERRIDE_ENABLED,
                    ThirdPartyConfigurationProfile.getInstance(), // Config is based on ThirdPartyProfileName
                    AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                            new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)
                    ),
                    false, // enableAllDevices
                    ProfileConfigParser.BooleanProfileResultParser.getResultParser(),
                    true
            ),
            new AllowlistBlocklistAvailabilityProfileConfig<>(
                    KEY_IS_DASH_DOWNLOAD_OVERRIDE_ENABLED,
                    ThirdPartyConfigurationProfile.getInstance(), // Config is based on ThirdPartyProfileName
                AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR),
                        new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1)
                ),
                false, // enableAllDevices
                ProfileConfigParser.BooleanProfileResultParser.getResultParser(),
                false
            ),
            new AllowlistBlocklistAvailabilityProfileConfig<>(
                "isVideoFrameRateOverrideEnabled",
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
            ),
            HighFrameRateQualityHolderProvider.INSTANCE.get()
        );
    }

    /**
     * Package-private, so callers in this package can supply their own device strings, profile
     * configs and HFR quality holder instead of the platform values.
     */
    AVODServiceConfig(
            @Nonnull final String manufacturerDeviceModel,
            @Nonnull final String hardware,
            @Nonnull final AllowlistBlocklistAvailabilityProfileConfig<Boolean> isDashStreamingOverrideEnabled,
            @Nonnull final AllowlistBlocklistAvailabilityProfileConfig<Boolean> isDashDownloadOverrideEnabled,
            @Nonnull final AllowlistBlocklistAvailabilityProfileConfig<Boolean> isAutoHFREnabled,
            @Nonnull final HighFrameRateQualityHolderInterface highFrameRateQualityHolder) {
        // checkNotNull returns its argument, so each required input is checked and stored in one
        // step; a null fails here at construction rather than at first use.
        mManufacturerDeviceModel = Preconditions.checkNotNull(manufacturerDeviceModel, "manufacturerDeviceModel");
        mHardware = Preconditions.checkNotNull(hardware, "hardware");
        mIsDashStreamingOverrideEnabled = Preconditions.checkNotNull(isDashStreamingOverrideEnabled,
            "isDashStreamingOverrideEnabled");
        mIsDashDownloadOverrideEnabled = Preconditions.checkNotNull(isDashDownloadOverrideEnabled,
            "isDashDownloadOverrideEnabled");
        mIsSmoothOverrideEnabled = newBooleanConfigValue("isSmoothOverrideEnabled", false);
        mDashManufacturerDeviceModelBlackList = newSemicolonDelimitedStringSetConfigurationValue(KEY_MANUFACTURER_DEVICE_MODEL_BLOCK_LIST, new String[0]);
        mHardwareBlackList = newSemicolonDelimitedStringSetConfigurationValue(KEY_HARDWARE_BLOCK_LIST, new String[0]);
        mIsMiyagiEnabled = newBooleanConfigValue("playback_isMiyagiEnabled", true);
        mIsContentUrlOverrideEnabled = newBooleanConfigValue("playback_isContentUrlOverrideEnabled", false);
        mContentUrlOverrideValue = newStringConfigValue("playback_contentUrlOverrideValue",
                "https://content.example/v1/dash/origin/stream.mpd");
        mAdvertisingIdCollectorTimeoutInMillis = newLongConfigValue("playback_advertisingIdCollectorTimeoutInMillis",
                40L);
        mAdvertisingIdCollectorUseStaleData = newBooleanConfigValue("playback_advertisingIdCollectorUseStaleData", true);
        mLiveManifestCapabilities = newStringConfigValue("playback_liveManifestCapabilities", "live,accumulating");
        mIsAutoHFREnabled = Preconditions.checkNotNull(isAutoHFREnabled, "isAutoHFREnabled");
        mHighFrameRateQualityHolder = Preconditions.checkNotNull(highFrameRateQualityHolder, "highFrameRateQualityHolder");
        // These server values pass ConfigType.SERVER, unlike the two-argument values around them.
        mAllowHdrDownloads = newBooleanConfigValue("playback_allowHdrDownloads", true, ConfigType.SERVER);
        mSupportsEmbeddedTrickplay = newBooleanConfigValue("playback_supportsEmbeddedTrickplay", false, ConfigType.SERVER);
        mSupportsDAIEmbeddedTrickplay = newBooleanConfigValue("playback_supportsDAIEmbeddedTrickplay", true, ConfigType.SERVER);
        mShouldPassAppIdentificationParameterInPlaybackUrlCalls = newBooleanConfigValue(
                "playback_shouldPassAppIdentificationParameterInPlaybackUrlCalls", true, ConfigType.SERVER);
        mShouldReportPlayheadInLive = newBooleanConfigValue("playback_shouldReportPlayheadInLive", true, ConfigType.SERVER);
        mIgnoreStateWhenReportingPlaybackExit = newBooleanConfigValue("playback_ignoreStateWhenReportingPlaybackExit", true, ConfigType.SERVER);
        mIsHFREnabled = newBooleanConfigValue("playbackResourcesV2_isHFREnabled", false);
        // Local switch checked before any weblab lookup in isAutoHFRPerfEvaluatorEnabledByWeblab.
        mIsAutoHFRWeblabEnabled = newBooleanConfigValue("playback_isAutoHFRWeblabEnabled", false);
    }

    /**
     * @return Live manifest capabilities
     */
    @Nonnull
    public String getLiveManifestCapabilities() {
        return mLiveManifestCapabilities.getValue();
    }

    /**
     * @return {@code true} if dash will be overridden for this device. Live content always uses DASH;
     *          devices on a block list never do.
     */
    public boolean isDashOverrideEnabled(final ContentType contentType, final ConsumptionType consumptionType) {
        // Live content returns true before any other check. For example, live content on a
        // hardware value that is in the block list, with the smooth override on, still gets true.
        if (ContentType.isLive(contentType)) {
            return true;
        }
        // The smooth override outranks the block lists and profile configs, but not the live check
        // above.
        if (mIsSmoothOverrideEnabled.getValue()) {
            return false;
        }
        // A match in either list is enough to return false. Matching uses Set.contains, so an
        // entry must equal the stored string exactly. For example, with hardware "abc" and a list
        // holding "abc;xyz", non-live streaming returns false even if the streaming profile allows
        // the device.
        if (mHardwareBlackList.getValue().contains(mHardware)
                || mDashManufacturerDeviceModelBlackList.getValue().contains(mManufacturerDeviceModel)) {
            return false;
        }
        // Only reached for non-live content on devices not blocked; the answer then depends only
        // on the profile config for the consumption type.
        switch (consumptionType) {
            case Streaming:
                return mIsDashStreamingOverrideEnabled.isAvailableForDevice();
            case Download:
                return mIsDashDownloadOverrideEnabled.isAvailableForDevice();
        }
        // A null consumptionType already throws NullPointerException at the switch; this line is
        // reached only for an enum constant other than Streaming and Download.
        throw new IllegalArgumentException("Unrecognized ConsumptionType " + consumptionType);
    }

    /**
     * @return {@code true} if Miyagi is enabled.
     */
    public boolean isMiyagiEnabled() {
        return mIsMiyagiEnabled.getValue();
    }

    /**
     * @return {@code true} if the override content URL is the one to be played back;
     * must not be used unless for test purposes
     */
    public boolean isContentUrlOverrideEnabled() {
        return mIsContentUrlOverrideEnabled.getValue();
    }

    /**
     * @return an AudioVideoUrls object with only a content url, using the value specified by the remote config.
     * WARNING: Parameters are being filled with dummy values and have no valid values!
     * Usable only for quick testing!
     */
    @Nonnull
    public AudioVideoUrls getOverrideContentUrl() {
        // Builds a new object on each call: one ContentUrl from the configured override value with
        // a literal session id, an empty audio track list, a literal encode id and fresh
        // CompositePlaybackSettings.
        return new AudioVideoUrlsBuilder()
                .setContentUrls(ImmutableList.of(new ContentUrl(
                            mContentUrlOverrideValue.getValue(), "sessionId")))
                .setAudioTrackMetadataList(ImmutableList.of())
                .setEncodeId("encodeId")
                .setCompositePlaybackSettings(new CompositePlaybackSettings())
                .build();
    }

    /**
     * @return The time in milliseconds to wait for the AdvertisingIdCollector to collect the advertisingId
     */
    public long getAdvertisingIdCollectorTimeoutInMillis() {
        // Passed to the advertising ID collector as its wait limit in milliseconds; the default is
        // 40.
        return mAdvertisingIdCollectorTimeoutInMillis.getValue();
    }

    /**
     * @return true if the advertisingId should use a stale value its unable to collect the advertisingId.
     */
    public boolean isAdvertisingIdCollectorUseStaleData() {
        return mAdvertisingIdCollectorUseStaleData.getValue();
    }

    /**
     * @return true if HFR is enabled via the static config; false otherwise
     */
    public boolean isHighFrameRateEnabled() {
        return mIsHFREnabled.getValue();
    }

    /**
     * @param supportEvaluator Evaluates playback support
     * @param rendererSchemeType The current playback renderer
     * @return true if HFR playback is enabled for this device; false otherwise.
     */
    public boolean isVideoFrameRateOverrideEnabled(@Nonnull final PlaybackSupportEvaluator supportEvaluator, @Nullable RendererSchemeType rendererSchemeType) {
        // Fails on a null evaluator even when the static flag would make the evaluator
        // unnecessary.
        Preconditions.checkNotNull(supportEvaluator, "supportEvaluator");
        // The static flag returns true without asking the support evaluator, so it enables HFR
        // even where isHfrSupported would say no.
        if (isHighFrameRateEnabled()) {
            PlayerDLog.devf("HFR enabled: static HFR config enabled");
            return true;
        }
        // Reached only when the static flag is off; true here needs device support, the
        // profile-or-weblab gate, and the performance evaluator all to agree.
        if (isHFREnabledThroughAutoHFRPerfEvaluator(supportEvaluator, rendererSchemeType)) {
            PlayerDLog.devf("HFR enabled: Enabled by Auto-HFR performance evaluator");
            return true;
        }
        PlayerDLog.devf("HFR is not enabled for this device");
        return false;
    }

    private boolean isHFREnabledThroughAutoHFRPerfEvaluator(@Nonnull final PlaybackSupportEvaluator supportEvaluator, @Nullable final RendererSchemeType rendererSchemeType) {
        // Device support is checked first, so neither the profile config nor the weblab is
        // consulted on devices the evaluator rejects. rendererSchemeType may be null and is passed
        // through as is.
        if (!supportEvaluator.isHfrSupported(rendererSchemeType)) {
            PlayerDLog.devf("PlaybackSupportEvaluator determined this device does not support HFR, HFRPerformanceEvaluator will not be used");
            return false;
        } else if (!mIsAutoHFREnabled.isAvailableForDevice()
                && !isAutoHFRPerfEvaluatorEnabledByWeblab()) {
            PlayerDLog.devf("Device does not have AutoHFR enabled through HFRPerformanceEvaluator");
            return false;
        } else {
            PlayerDLog.devf("HFRPlayback HFRPerformanceEvaluator %s", mHighFrameRateQualityHolder.isHFRPlaybackAllowedByPerfEvaluator());
            // The final answer comes from the quality holder; the two earlier branches only decide
            // whether to ask it.
            return mHighFrameRateQualityHolder.isHFRPlaybackAllowedByPerfEvaluator();
        }
    }

    private boolean isAutoHFRPerfEvaluatorEnabledByWeblab() {
        // With the local switch off this returns false without touching the weblab map.
        if (!mIsAutoHFRWeblabEnabled.getValue()) {
            return false;
        }

        final MobileWeblab weblab = PlaybackWeblabs.getPlaybackWeblabs()
                .get("PVPLAYERS_AUTO_HFR_PERFORMANCE_EVALUATOR_813753");
        // A missing weblab entry gives false, and only treatment T1 enables auto-HFR; any other
        // treatment leaves it off.
        return weblab != null && weblab.getCurrentTreatment() == WeblabTreatment.T1;
    }

    /**
     * @return true if HDR downloads are allowed
     */
    public boolean areHdrDownloadsAllowed() {
        // Read on each call, with a default of true.
        return mAllowHdrDownloads.getValue();
    }

    /**
     * @return {@code true} if embedded trickplay is supported.
     */
    public boolean supportsEmbeddedTrickplay() {
        return mSupportsEmbeddedTrickplay.getValue();
    }

    /**
     * @return {@code true} if embedded trickplay is supported for DAI.
     */
    public boolean supportsDAIEmbeddedTrickplay() {
        return mSupportsDAIEmbeddedTrickplay.getValue();
    }

    /**
     * @return {@code true} if app identification must be passed in playback URL calls.
     */
    public boolean shouldPassAppIdentificationParameterInPlaybackUrlCalls() {
        return mShouldPassAppIdentificationParameterInPlaybackUrlCalls.getValue();
    }

    /**
     * @return {@code true} if playhead info should be reported for live playback.
     */
    public boolean shouldReportPlayheadInLive() {
        return mShouldReportPlayheadInLive.getValue();
    }

    /**
     * @return {@code true} if the playback session state should be ignored when reporting playback exit.
     */
    public boolean shouldIgnoreStateWhenReportingPlaybackExit() {
        // Read on each call, with a default of true.
        return mIgnoreStateWhenReportingPlaybackExit.getValue();
    }

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class, and
     * class initialization makes that creation thread-safe without explicit locking.
     */
    private static final class SingletonHolder {
        public static final AVODServiceConfig INSTANCE = new AVODServiceConfig();
    }
}
