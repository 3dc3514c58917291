package com.amazon.avod.media.playback.support;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemProperties;

import com.amazon.avod.core.Framework;
import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.libraries.LibraryPathResolver;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A configuration class that holds configuration values and logic for renderer scheme resolution.
 */
public class RendererSchemeResolverConfig extends MediaConfigBase
{
    /**
     * The ChromeOS and Portal OS names are passed to PackageManager.hasSystemFeature, so they must
     * match a declared system feature exactly.
     */
    private static final String CHROME_OS_SYSTEM_FEATURE_NAME = "org.chromium.arc";
    private static final String PORTAL_OS_SYSTEM_FEATURE_NAME = "com.facebook.portal.sdk";
    /**
     * Read through SystemProperties in isEmulator, where only the value "1" counts as an emulator.
     */
    private static final String EMULATOR_SYSTEM_PROPERTY = "ro.kernel.qemu";
    /**
     * Matched as a substring of the native library path, but as an exact match against the first
     * ABI. Because of the substring match, an "x86_64" path already satisfies the 32-bit check.
     */
    private static final String INTEL_32BIT = "x86";
    private static final String INTEL_64BIT = "x86_64";

    /**
     * A flag for turning multiple renderer scheme resolution on or off.
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mIsMultiRendererSchemeResolutionEnabled =
            newBooleanConfigValue("playback_isMultiRendererSchemeResolutionEnabled", true);

    /**
     * A flag for turning ChromeOS detection and support on or off.
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mIsChromeOsDetectionEnabled = newBooleanConfigValue(
            "playback_isChromeOsDetectionEnabled", true, ConfigType.SERVER);

    /**
     * A flag for turning Portal OS detection and support on or off.
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mIsPortalOsDetectionEnabled = newBooleanConfigValue(
            "playback_isPortalOsDetectionEnabled", true, ConfigType.SERVER);

    /**
     * A flag for turning AndroidTV detection and support on or off.
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mIsAndroidTvDetectionEnabled =
            newBooleanConfigValue("playback_isAndroidTvDetectionEnabled", true);

    /**
     * A flag for turning x86 device detection and support on or off.
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mIsIntelDeviceDetectionEnabled =
            newBooleanConfigValue("playback_isIntelDeviceDetectionEnabled", true);


    /**
     * If true, the visual flag on the renderer is disabled for Android TV devices.
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mShouldDisableVisualOnRendererOnAndroidTv =
            newBooleanConfigValue("playback_shouldDisableVisualOnRendererOnAndroidTv", true);

    /**
     * A flag for turning x86 emulator support on or off. Debug configurations always have
     * emulator support, regardless of this flag.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsEmulatorSupportEnabled = newBooleanConfigValue(
            "playback_isEmulatorSupportEnabled", false, ConfigType.SERVER);

    /**
     * The Third Party Configuration Profile currently active on the device.
     *
     * @see ThirdPartyConfigurationProfile#getDeviceProfileName()
     */
    private final ThirdPartyProfileName mProfileAsPerConfig = ThirdPartyProfileName
            .fromProfileString(ThirdPartyConfigurationProfile.getInstance().getDeviceProfileName());

    /**
     * A flag to enable automatic renderer scheme resolution.
     * <p>
     * Default: false
     */
    private final AllowlistBlocklistAvailabilityConfig mIsAutoSchemeResolutionEnabled =
            new AllowlistBlocklistAvailabilityConfig("playback_isAutoSchemeResolutionEnabled",
                    false);

    /**
     * A server-side flag to enable automatic renderer scheme resolution for devices already
     * safelisted with a non-SD profile.
     * <p>
     * Requires: {@link #isAutoSchemeResolutionEnabled()} is true.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean>
            mIsAutoSchemeResolutionEnabledForSafelistedDevices =
                newBooleanConfigValue(
                "playback_isAutoSchemeResolutionEnabledForSafelistedDevices", false, ConfigType.SERVER);

    /**
     * A flag for running display resolution sanity evaluation.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsDisplayResolutionEvaluationEnabled =
            newBooleanConfigValue("playback_isDisplayResolutionEvaluationEnabled", false, ConfigType.SERVER);

    /**
     * A flag for running display tone mapping sanity evaluation.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsDisplayToneMappingEvaluationEnabled =
            newBooleanConfigValue("playback_isDisplayToneMappingEvaluationEnabled", false, ConfigType.SERVER);

    /**
     * A flag for running AV1 codec support sanity evaluation.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsAv1CodecEvaluationEnabled =
            newBooleanConfigValue("playback_isAv1CodecEvaluationEnabled", false, ConfigType.SERVER);

    /**
     * A flag for running hardware acceleration check, and hardware acceleration toggle.
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mIsHardwareAccelerationToggleEnabled =
            newBooleanConfigValue("playback_isHardwareAccelerationToggleEnabled", true, ConfigType.SERVER);

    /**
     * A flag for running basic Media Codec sanity evaluation.
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mIsMediaCodecBasicSanityEvaluationEnabled =
            newBooleanConfigValue("playback_isMediaCodecBasicSanityEvaluationEnabled", true, ConfigType.SERVER);

    /**
     * A flag for running Media Codec encoder decoder sanity evaluation.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsEncodeDecodeSanityEvaluationEnabled =
            newBooleanConfigValue("playback_isEncodeDecodeSanityEvaluationEnabled", false, ConfigType.SERVER);

    /**
     * A flag for running Media Codec video encoder/decoder capability lookup.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsMediaCodecVideoCapabilitiesEvaluationEnabled =
            newBooleanConfigValue("playback_isMediaCodecVideoCapabilitiesEvaluationEnabled", false, ConfigType.SERVER);


    /**
     * A flag for running MediaDrm sanity evaluation.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsMediaDrmSanityEvaluatorEnabled =
            newBooleanConfigValue("playback_isMediaDrmSanityEvaluatorEnabled", false, ConfigType.SERVER);

    /**
     * A flag to consider display resolution to determine whether 4K is supported or not.
     *
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mShouldConsiderDisplayResolutionForUHDCapabilityDetection =
            newBooleanConfigValue("playback_shouldConsiderDisplayResolutionForUHDCapabilityDetection",
                    true, ConfigType.SERVER);

    /**
     * A flag to control if we should throw a checked Exception instead of an ISE
     *
     * <p>
     * Default: true
     */
    private final ConfigurationValue<Boolean> mShouldThrowInitializationExceptionInsteadOfISE =
            newBooleanConfigValue("playback_shouldThrowInitializationExceptionInsteadOfISE",
                    true, ConfigType.SERVER);

    /**
     * A flag to enable overriding 3P devices to use MediaCodec renderer scheme with
     * software playready.
     * <p>
     * Default: true
     */
    private final AllowlistBlocklistAvailabilityConfig
            mIsMediaCodecSoftwarePlayreadyOverrideFor3pEnabled =
                new AllowlistBlocklistAvailabilityConfig(
                        "playback_isMediaCodecSoftwarePlayreadyOverrideFor3pEnabled", true);

    /**
     * A flag for running video encoder/decoder (only HEVC) capability lookup.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsHevcEvaluationForMediaCodecSoftwarePlayreadyEnabled =
            newBooleanConfigValue("playback_isHevcEvaluationForMediaCodecSoftwarePlayreadyEnabled", false);


    /**
     * A flag for running video encoder/decoder (only AV1) capability lookup.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mIsAv1EvaluationForMediaCodecSoftwarePlayreadyEnabled =
            newBooleanConfigValue("playback_isAv1EvaluationForMediaCodecSoftwarePlayreadyEnabled", false);

    /**
     * A flag to control if we direct load native libraries or not.
     * <p>
     * Default: false
     */
    private final ConfigurationValue<Boolean> mShouldDirectLoadNativeLibraries =
            newBooleanConfigValue("playback_shouldDirectLoadNativeLibraries", false);

    /**
     * Captured once, when the singleton is built, and used by isAndroidTv.
     * isMediaCodecSoftwarePlayreadyOverrideEnabled checks the identity passed to it instead.
     */
    private final DeviceIdentity mDeviceIdentity =
            MediaSystemSharedDependencies.getInstance().getDeviceIdentity();

    /**
     * A flag to control whether we should handle the renderer scheme toggling between HW and SW.
     *
     * <p>Default: True
     */
    private final ConfigurationValue<Boolean> mHandleHardwareToSoftwareRendererSchemeTransition =
            newBooleanConfigValue("playback_handleHardwareToSoftwareRendererSchemeTransition", true);

    /**
     * A flag to control whether the internal hardware accelerated renderer scheme toggle is enabled or not.
     *
     * <p>Default: False
     */
    private final ConfigurationValue<Boolean> mHardwareAcceleratedRendererSchemeFlag =
            newBooleanConfigValue("playback_hardwareAcceleratedRendererSchemeFlag", false, ConfigType.INTERNAL);

    /**
     * A flag to control whether the MediaDrm renderer scheme is supported or not based on weblab.
     *
     * <p>Default: False
     */
    private final ConfigurationValue<Boolean> isMediaCodecMediaDrmEnabledViaWeblab =
            newBooleanConfigValue("playback_mediaCodecMediaDrmEnabledViaWeblab", false, ConfigType.SERVER);

    /**
     * A feature flag to control whether error-based player failover is enabled for MultiPlayer.
     *
     * <p>Default: false</p>
     */
    private final ConfigurationValue<Boolean> mIsErrorBasedPlayerFailoverEnabledForMultiPlayer =
            newBooleanConfigValue("playback_isErrorBasedPlayerFailoverEnabledForMultiPlayer", false, ConfigType.SERVER);


    /**
     * Gets the singleton instance of this IMediaConfig.
     *
     * @return The {@link RendererSchemeResolverConfig} singleton.
     */
    public static RendererSchemeResolverConfig getInstance()
    {
        // The JVM initializes SingletonHolder once, on first use, even when callers race. Every
        // caller therefore gets the same instance.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Lazily holds the singleton; INSTANCE is only initialized when first reached through
     * {@link #getInstance()}.
     */
    private static final class SingletonHolder
    {
        public static final RendererSchemeResolverConfig INSTANCE =
                new RendererSchemeResolverConfig();
    }

    /**
     * Private, so SingletonHolder is the only creator. The final fields mProfileAsPerConfig and
     * mDeviceIdentity are read here once and never refreshed, while the ConfigurationValue fields
     * are read on each getter call.
     */
    private RendererSchemeResolverConfig() {
    }

    /**
     * @return True if multiple renderer scheme resolution is enabled, false otherwise.
     */
    public boolean isMultiRendererSchemeResolutionEnabled()
    {
        return mIsMultiRendererSchemeResolutionEnabled.getValue();
    }

    /**
     * @return True if ChromeOS detection is enabled, False otherwise.
     */
    public boolean isChromeOsDetectionEnabled()
    {
        return mIsChromeOsDetectionEnabled.getValue();
    }

    /**
     * @param context The Context object used for PackageManager calls.
     * @return True if running on a ChromeOS device, false otherwise.
     */
    public boolean isChromeOs(@Nonnull final Context context)
    {
        // A null context throws here, before the try block, so it is not turned into a false
        // result like the lookup failures below.
        Preconditions.checkNotNull(context, "context");

        try
        {
            // Any exception from the PackageManager lookup is logged and reported as "not
            // ChromeOS" rather than propagated.
            return context.getPackageManager().hasSystemFeature(CHROME_OS_SYSTEM_FEATURE_NAME);
        }
        catch (final Exception e)
        {
            PlayerDLog.warnf("Failed to detect if we are on ChromeOS: %s", e);
            return false;
        }
    }

    /**
     * @return True if off renderer visual flag must be disable on Android TV devices, False otherwise.
     */
    public boolean shouldDisableVisualOnRendererOnAndroidTv() {
        return mShouldDisableVisualOnRendererOnAndroidTv.getValue();
    }

    /**
     * @param context The Context object used for system service calls.
     * @return True if running on an Android TV OS device, false otherwise.
     */
    public boolean isAndroidTv(@Nonnull final Context context)
    {
        // A null context throws here rather than returning false.
        Preconditions.checkNotNull(context, "context");

        try
        {
            // A missing UI mode service makes the call below throw, which lands in the catch and
            // yields false.
            final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // All three conditions must hold. When the detection flag is off, the mode type is
            // never queried. A device for which isAmazonDevice() is true never counts as Android
            // TV here, even in television UI mode.
            return mIsAndroidTvDetectionEnabled.getValue() &&
                    uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION &&
                    !mDeviceIdentity.isAmazonDevice();
        }
        catch (final Exception e)
        {
            PlayerDLog.warnf("Failed to detect if we are on AndroidTV: %s", e);
            return false;
        }
    }

    /**
     * @param context The Context object used for PackageManager calls.
     * @return True if running on a Portal OS device, False otherwise.
     */
    public boolean isPortalOs(@Nonnull final Context context) {
        // A null context throws here. PackageManager failures below are logged and reported as
        // false.
        Preconditions.checkNotNull(context, "context");
        try
        {
            return context.getPackageManager().hasSystemFeature(PORTAL_OS_SYSTEM_FEATURE_NAME);
        }
        catch (final Exception e)
        {
            PlayerDLog.warnf("Failed to detect if we are on Portal OS: %s", e);
            return false;
        }
    }

    /**
     * @param context The Context object used to resolve the native library path.
     * @return True if running on an x86 powered device, False otherwise.
     */
    public boolean isIntelDevice(@Nonnull final Context context) {
        // The flag is checked first, so with detection off the context is never used and nothing
        // is logged.
        if (!mIsIntelDeviceDetectionEnabled.getValue()) {
            return false;
        }
        try
        {
            final String nativeLibDir = LibraryPathResolver.createResolver(context).getNativeLibraryPath();
            // A non-null path always decides the result, true or false. The ABI fallback runs only
            // when the path is null or resolving it threw. For example, ".../lib/x86_64" gives
            // true, while ".../lib/arm64" gives false without looking at the ABIs.
            if (nativeLibDir != null) {
                return nativeLibDir.contains(INTEL_32BIT) || nativeLibDir.contains(INTEL_64BIT);
            }
        }
        catch (final Exception e)
        {
            // A failure here falls through to the ABI check instead of returning.
            PlayerDLog.warnf("Failed to detect if APK targets x86: %s", e);
        }

        // If the native library path is unavailable, fall back to Build.SUPPORTED_ABIS. It lists the
        // CPU ISAs that the device supports, in preference order; x86 as the first choice means we
        // are running on an x86-powered device.
        try
        {
            // Only the first, preferred ABI counts. For example, {"x86_64", "arm64-v8a"} gives
            // true, but {"arm64-v8a", "x86"} gives false. An empty array yields null, which
            // matches neither constant.
            final String preferredAbi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : null;
            return INTEL_32BIT.equals(preferredAbi) || INTEL_64BIT.equals(preferredAbi);
        }
        catch (final Exception e)
        {
            PlayerDLog.warnf("Failed to detect if device is an Intel system: %s", e);
            return false;
        }
    }

    /**
     * @return True if the application is currently running on an emulator and emulator support is
     * enabled (debug configuration or server flag). False otherwise.
     */
    public boolean isEmulator() {
        // The "unknown" default means a missing property can never equal "1".
        final String emulatorProperty = SystemProperties.get(EMULATOR_SYSTEM_PROPERTY, "unknown");
        // The debug configuration and the server flag are only consulted when the property is "1".
        // In debug configurations, emulators need no server flag.
        return emulatorProperty.equals("1")
                && (Framework.isDebugConfigurationEnabled() || mIsEmulatorSupportEnabled.getValue());
    }

    /**
     * @return True if automatic renderer scheme resolution is enabled for the current device, False
     * otherwise.
     */
    public boolean isAutoSchemeResolutionEnabled()
    {
        // Devices already safelisted with a non-SD profile need the dedicated flag as well
        return mIsAutoSchemeResolutionEnabled.isAvailableForDevice()
                && (!isAlreadySafelisted()
                    || mIsAutoSchemeResolutionEnabledForSafelistedDevices.getValue());
    }

    /**
     * When this is true, isAutoSchemeResolutionEnabled also requires the safelisted-devices server
     * flag on top of the allowlist/blocklist check.
     */
    private boolean isAlreadySafelisted()
    {
        // A null profile counts as not safelisted. Any profile other than the SD variants listed
        // here counts as safelisted, so a new SD-class profile that is not added to this list
        // would wrongly need the extra server flag.
        return mProfileAsPerConfig != null
                && mProfileAsPerConfig != ThirdPartyProfileName.SD
                && mProfileAsPerConfig != ThirdPartyProfileName.SD_MCMD_L3
                && mProfileAsPerConfig != ThirdPartyProfileName.SD_MCMD_L3_HEVC
                && mProfileAsPerConfig != ThirdPartyProfileName.SD_MCMD_L3_AV1
                && mProfileAsPerConfig != ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY
                && mProfileAsPerConfig != ThirdPartyProfileName.SD_MEDIACODEC_SOFTWARE_PLAYREADY_AV1;
    }

    /**
     * @return True if display resolution evaluation is enabled, False otherwise.
     */
    public boolean isDisplayResolutionEvaluationEnabled()
    {
        return mIsDisplayResolutionEvaluationEnabled.getValue();
    }

    /**
     * @return True if display tone mapping evaluation is enabled, False otherwise.
     */
    public boolean isDisplayToneMappingEvaluationEnabled()
    {
        return mIsDisplayToneMappingEvaluationEnabled.getValue();
    }

    /**
     * @return True if AV1 codec evaluation is enabled, False otherwise.
     */
    public boolean isAv1CodecEvaluationEnabled()
    {
        return mIsAv1CodecEvaluationEnabled.getValue();
    }

    /**
     * @return True if hardware acceleration toggle is enabled, False otherwise.
     */
    public boolean isHardwareAccelerationToggleEnabled()
    {
        return mIsHardwareAccelerationToggleEnabled.getValue();
    }

    /**
     * @return True if Media Codec basic sanity evaluation is enabled, false otherwise.
     */
    public boolean isMediaCodecBasicSanityEvaluationEnabled()
    {
        return mIsMediaCodecBasicSanityEvaluationEnabled.getValue();
    }

    /**
     * @return True if Media Codec encoder decoder sanity evaluation is enabled, false otherwise.
     */
    public boolean isEncodeDecodeSanityEvaluationEnabled()
    {
        return mIsEncodeDecodeSanityEvaluationEnabled.getValue();
    }

    /**
     * @return True if Media Codec video codec capabilities evaluation is enabled, false otherwise.
     */
    public boolean isMediaCodecVideoCapabilitiesEvaluationEnabled() {
        return mIsMediaCodecVideoCapabilitiesEvaluationEnabled.getValue();
    }

    /**
     * @return True if MediaDrm sanity evaluator is enabled, false otherwise.
     */
    public boolean isMediaDrmSanityEvaluatorEnabled()
    {
        return mIsMediaDrmSanityEvaluatorEnabled.getValue();
    }
    /**
     * @return True if display should be considered for UHD CapabilityDetection, false otherwise.
     */
    public boolean shouldConsiderDisplayResolutionForUHDCapabilityDetection()
    {
        return mShouldConsiderDisplayResolutionForUHDCapabilityDetection.getValue();
    }

    /**
     * @return True if we should throw a checked exception. False otherwise.
     */
    public boolean shouldThrowInitializationExceptionInsteadOfISE()
    {
        // The SDK player always throws the checked exception
        if(MediaSystemSharedDependencies.getInstance().isSDKPlayer())
        {
            return true;
        }

        return mShouldThrowInitializationExceptionInsteadOfISE.getValue();
    }

    /**
     * @param deviceIdentity The device identity to check on
     *
     * @return True if software Playready support by the Media Codec renderer scheme is enabled.
     */
    public boolean isMediaCodecSoftwarePlayreadyOverrideEnabled(@Nonnull final DeviceIdentity deviceIdentity) {
        // A null identity throws rather than being treated as a 3P device.
        Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");

        // Only enabled for 3P devices.
        if (deviceIdentity.isAmazonDevice()) {
            return false;
        }

        // For 3P devices, the allowlist/blocklist config decides; it defaults to true.
        return mIsMediaCodecSoftwarePlayreadyOverrideFor3pEnabled.isAvailableForDevice();
    }

    /**
     * @return True if HEVC capability detection is enabled for software playready MediaCodec scheme, false otherwise.
     */
    public boolean isHevcEvaluationForMediaCodecSoftwarePlayreadyEnabled() {
        return mIsHevcEvaluationForMediaCodecSoftwarePlayreadyEnabled.getValue();
    }

    /**
     * @return True if AV1 capability detection is enabled for software playready MediaCodec scheme, false otherwise.
     */
    public boolean isAv1EvaluationForMediaCodecSoftwarePlayreadyEnabled() {
        return mIsAv1EvaluationForMediaCodecSoftwarePlayreadyEnabled.getValue();
    }

    /**
     * @return True if we should direct load native libraries. False otherwise.
     */
    public boolean shouldDirectLoadNativeLibraries()
    {
        return mShouldDirectLoadNativeLibraries.getValue();
    }

    /**
     * @return True if we should handle transition between hardware and software renderer scheme. False otherwise.
     */
    public boolean shouldHandleHardwareToSoftwareRendererSchemeTransition()
    {
        return mHandleHardwareToSoftwareRendererSchemeTransition.getValue();
    }

    /**
     * @return the internal toggle to favor hardware accelerated renderer schemes.
     */
    @Nonnull
    public ConfigurationValue<Boolean> getHardwareAcceleratedRendererSchemeFlag()
    {
        // Returns the ConfigurationValue holder itself rather than a snapshot of its current
        // value.
        return mHardwareAcceleratedRendererSchemeFlag;
    }

    /**
     * @return True if MediaDrm override weblab is enabled, False otherwise.
     */
    public boolean isMediaCodecMediaDrmOverrideWeblabEnabled() {
        // The weblab is only looked up when the server flag is on. With the flag off, the result
        // is false regardless of treatment.
        if(isMediaCodecMediaDrmEnabledViaWeblab.getValue()){
            MobileWeblab androidMediaDrmFlow =
                    PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_424771");
            // A missing weblab gives false, and only treatment T1 enables the override.
            return !(androidMediaDrmFlow == null) && androidMediaDrmFlow.getCurrentTreatment().equals(WeblabTreatment.T1);
        }
        return false;
    }

    /**
     * Determines if only the MediaDrm renderer scheme should be used when initializing playback for
     * MCMD content.
     *
     * @param context The Context object used for device detection.
     * @return True if only MediaDrm renderer scheme should be used, false otherwise.
     */
    public boolean shouldOnlyUseMediaCodecMediaDrmRendererScheme(@Nonnull final Context context) {
        // Returns true for x86 devices that are not ChromeOS. With ChromeOS detection off,
        // isChromeOs is never called, so x86 ChromeOS devices also qualify. With x86 detection
        // off, this is always false.
        return isIntelDevice(context)
                && (!isChromeOsDetectionEnabled() || !isChromeOs(context));
    }

    /**
     * @return True if error-based player failover is enabled for MultiPlayer, false otherwise.
     */
    public boolean isErrorBasedPlayerFailoverEnabledForMultiPlayer() {
        return mIsErrorBasedPlayerFailoverEnabledForMultiPlayer.getValue();
    }
}
