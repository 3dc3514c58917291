/*
 * Holds the playback switches that decide whether super-resolution upscaling may run, plus tuning
 * values that the upscaling path reads, all kept as configuration values on one shared instance.
 * The gate methods combine four checks in a fixed short-circuit order: the user toggle, a hardware
 * test (64-bit ABI, then chipset lists matched against Build.BOARD, then model lists matched
 * against manufacturer plus model), a config test that picks among debug, beta, weblab and plain
 * flags per stream type, and finally the device performance verdict from UpscalerPerfConfig.
 * Because && stops at the first false, a gate method reaches the weblab checks only after the
 * toggle and hardware checks pass. The remaining getters return their stored values unchanged.
 */
package com.amazon.avod.upscaler;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.os.Build;

import com.amazon.avod.core.Framework;
import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.avod.util.PlayerDLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/** Contains parameters to toggle super-resolution in playback. */
public class UpscalerConfig extends MediaConfigBase {
    /**
     * Built eagerly and handed out by getInstance; every config value below is an instance field,
     * so each is created once, together with this instance.
     */
    private static final UpscalerConfig INSTANCE = new UpscalerConfig();

    /**
     * Plain server flag for DASH upscaling, consulted only when the debug, beta and weblab paths
     * in isUpscalerEnabledForDashByConfig all fall through.
     */
    private final ConfigurationValue<Boolean> mIsUpscalerEnabled = newBooleanConfigValue("playback_isUpscalerEnabled_2", false, ConfigType.SERVER);
    /**
     * Defaults to true, unlike the master flag above; this class only exposes it through
     * isUpscalerEnabledForDSP and never reads it in its own gates.
     */
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForDSP = newBooleanConfigValue("playback_isUpscalerEnabledForDSP", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForGPU = newBooleanConfigValue("playback_isUpscalerEnabledForGPU", true,
      ConfigType.SERVER);

    /**
     * The only value here typed ConfigType.ACCOUNT and the only one written back, through
     * setUpscalerToggleEnabled; every gate method checks it first.
     */
    private final ConfigurationValue<Boolean> mUpscalerToggleEnabled = newBooleanConfigValue("playback_isUpscalerToggleEnabled", true, ConfigType.ACCOUNT);
    /**
     * Counts only when Framework reports a debug configuration, and then enables DASH upscaling
     * ahead of the beta, weblab and plain flags.
     */
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForDebug = newBooleanConfigValue("playback_isUpscalerEnabledForDebug_2", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForBeta = newBooleanConfigValue("playback_isUpscalerEnabledForBeta_2", false, ConfigType.SERVER);
    /**
     * When true, the DASH decision is handed entirely to the weblab and mIsUpscalerEnabled is
     * ignored, even if the weblab cannot be found.
     */
    private final ConfigurationValue<Boolean> mIsUpscalerWeblabEnabled = newBooleanConfigValue("playback_isUpscalerWeblabEnabled_2", false, ConfigType.SERVER);
    /**
     * VOD defaults on and Live defaults off; neither is used in this class's gate methods, only
     * returned by their getters.
     */
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForVOD = newBooleanConfigValue("playback_isUpscalerEnabledForVOD", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForLive = newBooleanConfigValue("playback_isUpscalerEnabledForLive", false, ConfigType.SERVER);

    // SYE upscaler configs
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForSye = newBooleanConfigValue("playback_isUpscalerEnabledForSye", false, ConfigType.SERVER);
    /**
     * Unlike the DASH weblab flag, this one is ORed with mIsUpscalerEnabledForSye instead of
     * replacing it, and enables upscaling only on treatment T1.
     */
    private final ConfigurationValue<Boolean> mIsUpscalerWeblabEnabledForSye = newBooleanConfigValue("playback_isUpscalerWeblabEnabledForSye", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mUseAsyncModeWithUpscaler = newBooleanConfigValue("playback_useAsyncModeWithUpscaler", false, ConfigType.SERVER);
    /**
     * Default 30; this class only returns it and makes no frame-rate comparison itself.
     */
    private final ConfigurationValue<Float> mMaxFrameRateSupportedByUpscaler = newFloatConfigValue("playback_maxFrameRateSupportedByUpscaler", 30f,
     ConfigType.SERVER);

    /**
     * When on, a board found in mUpscalerSafelistedChipsets is accepted at once, skipping the
     * model lists, and any other board is rejected.
     */
    private final ConfigurationValue<Boolean> mIsUpscalerChipsetSafelistEnabled = newBooleanConfigValue("playback_isUpscalerChipsetSafelistEnabled", false,
            ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsUpscalerChipsetBlocklistEnabled = newBooleanConfigValue("playback_isUpscalerChipsetBlocklistEnabled", false,
            ConfigType.SERVER);
    /**
     * Default safelist, matched case-insensitively and after trimming against Build.BOARD; a
     * semicolon-delimited server value can replace it. It has effect only while the chipset
     * safelist flag is on, and that flag defaults to false.
     */
    private final ConfigurationValue<List<String>> mUpscalerSafelistedChipsets = newSemicolonDelimitedStringListConfigurationValue(
            "playback_upscalerSafelistedChipsets",
            new String[] {
                "msm8998", // Snapdragon 835
                "sdm845", // Snapdragon 845
                "msmnile", // Snapdragon 855
                "kona", // Snapdragon 865
                "sdm710", // Snapdragon 710
                "sm7125", // Snapdragon 720G
                "sm7150", // Snapdragon 730G
                "sd765G", // Snapdragon 765G
                "trinket", // Snapdragon 665
                "sdm675", // Snapdragon 675
                "RM6833", // MediaTek MT6833
                "k6833v1_64", // MediaTek MT6833
                "k6853v1_64_6360", // MediaTek MT6853
                "k6877v1_64", // MediaTek mt6877
                "oplus6877", // MediaTek mt6877
                "RM6877", // MediaTek mt6877
            }
    );
    /**
     * Empty by default, so turning on the blocklist flag alone blocks nothing until a list is
     * supplied.
     */
    private final ConfigurationValue<List<String>> mUpscalerBlocklistedChipsets = newSemicolonDelimitedStringListConfigurationValue(
            "playback_upscalerBlocklistedChipsets",
            new String[] { }
    );

    private final ConfigurationValue<Boolean> mIsUpscalerModelSafelistEnabled = newBooleanConfigValue("playback_isUpscalerModelSafelistEnabled", false,
            ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsUpscalerModelBlocklistEnabled = newBooleanConfigValue("playback_isUpscalerModelBlocklistEnabled", false,
            ConfigType.SERVER);
    /**
     * Entries must match the whole "manufacturer model" string built in
     * isUpscalerPossibleOnHardware, e.g. MANUFACTURER "Foo" and MODEL "Bar 1" match the entry "foo
     * bar 1".
     */
    private final ConfigurationValue<List<String>> mUpscalerSafelistedModels = newSemicolonDelimitedStringListConfigurationValue(
            "playback_upscalerSafelistedModels",
            new String[] { }
    );
    private final ConfigurationValue<List<String>> mUpscalerBlocklistedModels = newSemicolonDelimitedStringListConfigurationValue(
            "playback_upscalerBlocklistedModels",
            new String[] { }
    );

    // Adjustment of the AV sync threshold while upscaling.
    private final TimeConfigurationValue mAvSyncThresholdAdjustmentForUpscaler = newTimeConfigurationValue(
        "playback_avSyncThresholdAdjustmentForUpscalerInMillis", TimeSpan.fromMilliseconds(30L), TimeUnit.MILLISECONDS);
    /**
     * Defaults to true, so the YUV420P request stays on unless the server turns it off.
     */
    private final ConfigurationValue<Boolean> mShouldRequestYUV420PForUpscaler = newBooleanConfigValue("playback_shouldRequestYUV420PForUpscaler", true,
                                                                                                      ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mDynamicPerformanceEvaluationForUpscalerEnabled =
            newBooleanConfigValue("playback_dynamicPerformanceEvaluationForUpscalerEnabled",
                    false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldDisableMCMDRendererSchemeIfUpscalerEnabled =
            newBooleanConfigValue("playback_shouldDisableMCMDRendererSchemeIfUpscalerEnabled", false,
                                  ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldPreInitializeUpscaler =
            newBooleanConfigValue("playback_shouldPreInitializeUpscaler", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldAdjustMediaFormatForUpscaler =
            newBooleanConfigValue("playback_shouldAdjustMediaFormatForUpscaler", true,
                                  ConfigType.SERVER);

    /**
     * Default factor 2.0, created without a ConfigType argument, as are the two force flags
     * further down.
     */
    private final ConfigurationValue<Float> mMaxUpscaleFactor =
            newFloatConfigValue("playback_maxUpscaleFactor", 2.0f);

    private final ConfigurationValue<Boolean> mUpscalerToggleLocalized = newBooleanConfigValue(
            "playback_upscalerToggleLocalized", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mAsynchronouslyHandleUpscaleAndRender =
            newBooleanConfigValue("playback_asynchronouslyHandleUpscaleAndRender", false,
                                  ConfigType.SERVER);

    // SYE debug and beta controls.
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForSyeDebug = newBooleanConfigValue("playback_isUpscalerEnabledForSyeDebug", false,
            ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsUpscalerEnabledForSyeBeta = newBooleanConfigValue("playback_isUpscalerEnabledForSyeBeta", false,
            ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldDisableUpscalerForHdr =
            newBooleanConfigValue("playback_shouldDisableUpscalerForHdr", false,
                    ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mForceUpscalerUsingGPU =
            newBooleanConfigValue("playback_forceUpscalerUsingGPU", false);
    private final ConfigurationValue<Boolean> mForceUpscalerSwitchRuntime =
            newBooleanConfigValue("playback_forceUpscalerSwitchRuntime", false);

    private final ConfigurationValue<Boolean> mAmazonUpscalerEnabledForBeta =
            newBooleanConfigValue("playback_amazonUpscalerEnabledForBeta", false, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mAmazonUpscalerEnabledForProd =
            newBooleanConfigValue("playback_amazonUpscalerEnabledForProd", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mEnableUpscalerForConcurrentPlayback =
            newBooleanConfigValue("playback_enableUpscalerForConcurrentPlayback", false, ConfigType.SERVER);

    /**
     * Private so that INSTANCE is the only object of this class.
     */
    private UpscalerConfig() { }

    /** Get current instance of {@link UpscalerConfig}. */
    @Nonnull
    public static UpscalerConfig getInstance() {
        return INSTANCE;
    }

    // getter for is upscaler enabled
    public boolean isUpscalerEnabled() {
        // Combined gate for any stream type: toggle, hardware, config for either DASH or SYE, then
        // performance. Because && short-circuits, the DASH weblab inside the config step is
        // triggered only after the toggle and hardware checks pass.
        return getUpscalerToggleEnabled()
                && isUpscalerPossibleOnHardware()
                && isUpscalerEnabledByConfig()
                && UpscalerPerfConfig.getInstance().isDeviceAllowedForUpscaling();
    }

    public boolean getUpscalerToggleEnabled() {
        return mUpscalerToggleEnabled.getValue();
    }

    // setter for the upscaler toggle
    public void setUpscalerToggleEnabled(final boolean isUpscalerToggleEnabled) {
        // Gate methods read the toggle anew on each call rather than caching it here, so a change
        // made through this setter is seen by the next gate check.
        mUpscalerToggleEnabled.updateValue(isUpscalerToggleEnabled);
    }

    /**
     * Runs in order 64-bit, chipset blocklist, chipset safelist, model blocklist, model safelist,
     * and the first decisive check wins. An enabled safelist settles the result either way, so
     * with the chipset safelist on, the model lists are never consulted. Example: BOARD "kona",
     * chipset safelist on, blocklists off: the loop matches "kona" and returns true without
     * looking at models.
     */
    public boolean isUpscalerPossibleOnHardware() {

        if (!is64Bit()) {
            PlayerDLog.warnf("Upscaler is enabled by weblab/config, but device is not 64 bit");
            return false;
        }


        // BOARD is trimmed once here and each list entry is trimmed per comparison;
        // equalsIgnoreCase then lets "KONA" match "kona".
        final String board = Build.BOARD.trim();
        if (mIsUpscalerChipsetBlocklistEnabled.getValue()) {
            for (final String chipset : mUpscalerBlocklistedChipsets.getValue()) {
                if (board.equalsIgnoreCase(chipset.trim())) {
                    PlayerDLog.warnf("Upscaler is enabled by weblab/config, but chipset %s is blocklisted", board);
                    return false;
                }
            }
        }
        if (mIsUpscalerChipsetSafelistEnabled.getValue()) {
            for (final String chipset : mUpscalerSafelistedChipsets.getValue()) {
                if (board.equalsIgnoreCase(chipset.trim())) {
                    return true;
                }
            }
            // Reached when the safelist is on and nothing matched, which includes an empty
            // safelist rejecting every board.
            PlayerDLog.warnf("Upscaler is enabled by weblab/config, but chipset %s is not safelisted", board);
            return false;
        }

        // MANUFACTURER and MODEL joined by a single space; unlike BOARD this string is not
        // trimmed, so a build value with stray spaces can never match a trimmed entry.
        final String model = Build.MANUFACTURER + " " + Build.MODEL;
        if (mIsUpscalerModelBlocklistEnabled.getValue()) {
            for (final String m : mUpscalerBlocklistedModels.getValue()) {
                if (model.equalsIgnoreCase(m.trim())) {
                    PlayerDLog.warnf("Upscaler is enabled by weblab/config, but model %s is blocklisted", model);
                    return false;
                }
            }
        }
        if (mIsUpscalerModelSafelistEnabled.getValue()) {
            for (final String m : mUpscalerSafelistedModels.getValue()) {
                if (model.equalsIgnoreCase(m.trim())) {
                    return true;
                }
            }
            PlayerDLog.warnf("Upscaler is enabled by weblab/config, but model %s is not safelisted", model);
            return false;
        }
        // Passing every enabled list, or having all four lists disabled as they are by default,
        // leaves the device allowed.
        return true;
    }

    /** Checks whether the platform is running in 64-bit mode. */
    private boolean is64Bit() {
        // True when Build lists at least one 64-bit ABI; a null array counts as false.
        return (Build.SUPPORTED_64_BIT_ABIS != null) && (Build.SUPPORTED_64_BIT_ABIS.length > 0);
    }

    /** Getter for is upscaler enabled for DASH based on config only.
     * NOTE: This does not check bad hardware or perf check. */
    public boolean isUpscalerEnabledForDashByConfig() {
        // check debug config
        if (Framework.isDebugConfigurationEnabled() && mIsUpscalerEnabledForDebug.getValue()) {
            // Debug builds with the debug flag return before the weblab block, so the weblab is
            // not triggered in that case.
            return true;
        }

        // check beta config
        if (BetaConfigProvider.getInstance().provideBetaConfig().isBeta() && mIsUpscalerEnabledForBeta.getValue()) {
            return true;
        }

        // check upscaler weblab
        if (mIsUpscalerWeblabEnabled.getValue()) {
            // use weblab to enable upscaler
            final MobileWeblab upscalerWeblab = PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_UPSCALER_484213");

            // With the weblab flag on but no weblab under this name, upscaling is off; the plain
            // config flag is not used as a fallback.
            if (upscalerWeblab == null) {
                return false;
            }

            // trigger the weblab
            upscalerWeblab.trigger();
            // trigger() is called before the treatment is read; any treatment other than C, such
            // as T1, enables upscaling.
            return upscalerWeblab.getCurrentTreatment() != WeblabTreatment.C;
        }

        // if none above, use the config
        return mIsUpscalerEnabled.getValue();
    }

    public boolean isUpscalerEnabledForDSP() {
        return mIsUpscalerEnabledForDSP.getValue();
    }

    public boolean isUpscalerEnabledForGPU() {
        return mIsUpscalerEnabledForGPU.getValue();
    }


    public boolean isUpscalerEnabledForVOD() {
        return mIsUpscalerEnabledForVOD.getValue();
    }

    public boolean isUpscalerEnabledForLive() {
        return mIsUpscalerEnabledForLive.getValue();
    }

    /** Getter for is upscaler enabled assuming a SYE stream without any manifest restriction. NOTE: This only checks config and is debug/beta friendly (if debug or beta build) */
    public boolean isUpscalerEnabledForSyeByConfig() {
        // check for upscaler debug config
        if (Framework.isDebugConfigurationEnabled() && mIsUpscalerEnabledForSyeDebug.getValue()) {
            // Mirrors the DASH debug check, but with the SYE-specific debug flag.
            return true;
        }

        // check for upscaler beta config
        if (BetaConfigProvider.getInstance().provideBetaConfig().isBeta() && mIsUpscalerEnabledForSyeBeta.getValue()) {
            return true;
        }

        // if none above, use the config and weblab
        final MobileWeblab superResolution = PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_SYE_SUPER_RESOLUTION_1016292");
        // True whenever the SYE flag is on; otherwise it needs the SYE weblab flag, a registered
        // weblab and exactly treatment T1. This weblab is looked up on every call but only read,
        // never triggered, unlike the DASH one.
        return mIsUpscalerEnabledForSye.getValue() || (mIsUpscalerWeblabEnabledForSye.getValue() && superResolution != null && superResolution.getCurrentTreatment() == WeblabTreatment.T1);
    }

    /** Indicates whether upscaling is turned on by config, regardless of stream type. */

    public boolean isUpscalerEnabledByConfig() {
        // The DASH check runs first and may trigger its weblab even when only the SYE path would
        // enable; if DASH returns true, the SYE check is skipped.
        return isUpscalerEnabledForDashByConfig() || isUpscalerEnabledForSyeByConfig();
    }

    /** Indicates whether upscaling is allowed on a DASH stream, considering the toggle, hardware,
     * config values and device performance. */
    public boolean isUpscalerEnabledForDash() {
        // Same order as isUpscalerEnabled but restricted to the DASH config path, so an enablement
        // coming only from SYE config does not pass here.
        return getUpscalerToggleEnabled()
                && isUpscalerPossibleOnHardware()
                && isUpscalerEnabledForDashByConfig()
                && UpscalerPerfConfig.getInstance().isDeviceAllowedForUpscaling();
    }

    /** Indicates whether upscaling is allowed on a SYE stream.  This considers the toggle, hardware, config values and device performance. */

    public boolean isUpscalerEnabledForSye() {
        // Same order as isUpscalerEnabled but restricted to the SYE config path; the DASH weblab
        // is not triggered through this gate.
        return getUpscalerToggleEnabled()
                && isUpscalerPossibleOnHardware()
                && isUpscalerEnabledForSyeByConfig()
                && UpscalerPerfConfig.getInstance().isDeviceAllowedForUpscaling();
    }

    /** Indicates whether upscaler should be used in async mode. */
    public boolean shouldUseAsyncModeWithUpscaler() {
        return mUseAsyncModeWithUpscaler.getValue();
    }

    /** Maximum frame rate supported by the upscaler. */
    public float getMaxFrameRateSupportedByUpscaler() {
        return mMaxFrameRateSupportedByUpscaler.getValue();
    }

    /** A/v sync adjustment for when upscaling active. */
    @Nonnull
    public TimeSpan getAvSyncThresholdAdjustmentForUpscaler() {
        // Default 30 milliseconds, with milliseconds as the stored unit.
        return mAvSyncThresholdAdjustmentForUpscaler.getValue();
    }

    /** Whether to request YUV420P pixel format when upscaling is enabled. */
    public boolean shouldRequestYUV420PForUpscaler() {
        return mShouldRequestYUV420PForUpscaler.getValue();
    }

    public boolean isDynamicPerformanceEvaluationForUpscalerEnabled() {
        return mDynamicPerformanceEvaluationForUpscalerEnabled.getValue();
    }

    public boolean shouldDisableMCMDRendererSchemeIfUpscalerEnabled() {
        return mShouldDisableMCMDRendererSchemeIfUpscalerEnabled.getValue();
    }

    public boolean shouldPreInitializeUpscaler() {
        return mShouldPreInitializeUpscaler.getValue();
    }

    public boolean shouldAdjustMediaFormatForUpscaler() {
        return mShouldAdjustMediaFormatForUpscaler.getValue();
    }

    public float getMaxUpscaleFactor() {
        return mMaxUpscaleFactor.getValue();
    }

    public boolean getUpscalerToggleLocalized() { return mUpscalerToggleLocalized.getValue(); }

    public boolean asynchronouslyHandleUpscaleAndRender() {
        return mAsynchronouslyHandleUpscaleAndRender.getValue();
    }

    public boolean shouldDisableUpscalerForHdr() {
        return mShouldDisableUpscalerForHdr.getValue();
    }

    // Flag to control if force use GPU upscaler
    public boolean forceUpscalerUsingGPU() { return mForceUpscalerUsingGPU.getValue(); }
    // Flag to control whether to switch the current upscaler runtime
    public boolean forceUpscalerSwitchRuntime() { return mForceUpscalerSwitchRuntime.getValue(); }

    public boolean isAmazonUpscalerEnabledForBeta() {
        return mAmazonUpscalerEnabledForBeta.getValue();
    }

    public boolean isAmazonUpscalerEnabledForProd() {
        return mAmazonUpscalerEnabledForProd.getValue();
    }

    public boolean shouldEnableUpscalerForConcurrentPlayback() {
        return mEnableUpscalerForConcurrentPlayback.getValue();
    }
}
