/*
 * Answers the playback layer's device-capability queries, mostly with fixed defaults, and probes
 * the platform for HEVC, AV1, Dolby Atmos and UHD display support. The constructor takes injected
 * configuration collaborators and, once at construction, reads the firmware build number and two
 * media-config values into fields. The HEVC check runs in order: a firmware gate, a ChromeOS gate,
 * codec enumeration, then rejection of a software decoder on Amazon devices. The Atmos answer
 * comes from a JSON value in global settings, and the UHD answer comes from renderer config, a
 * display-size system property and the display mode evaluator, in that order.
 */
package com.amazon.avod.media.playback.support;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.os.SystemProperties;
import android.provider.Settings;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.MediaCodecEnumerator;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for default configuration of the client. If you have a
 * platform, that has its custom needs, please write a custom implementation
 * of DeviceCapabilityDetector to replace this class
 */
public class DefaultDeviceCapabilityDetector implements DeviceCapabilityDetector {
    private static final String DISPLAY_SIZE_SYSTEM_PROPERTY_KEY = "sys.display-size";
    /**
     * The whole property value must match, so "3840x2160" gives groups 3840 and 2160, while any
     * extra text such as a trailing space makes matches() fail.
     */
    private static final Pattern DISPLAY_SIZE_PATTERN = Pattern.compile("([0-9]+)x([0-9]+)");
    /**
     * Decoder names with this prefix count as software decoders in isHevcSupported.
     */
    private static final String SOFTWARE_DECODER_PREFIX = "OMX.google.";
    /**
     * Read once by getFirmwareVersionNum during construction.
     */
    private static final String RO_BUILD_VERSION_NUMBER = "ro.build.version.number";

    /**
     * The same shared instance is returned by every getDeviceCapability call.
     */
    static final DeviceCapability DEFAULT_DEVICE_CAPABILITY_INSTANCE = new DeviceCapability(2, 1200, true, true);

    private final Context mAppContext;
    private final PlaybackConfig mPlaybackConfig;
    protected final MediaCodecEnumerator mCodecEnumerator;
    protected final MediaDefaultConfiguration mMediaConfig;
    private final RendererSchemeResolverConfig mRendererConfig;
    /**
     * Captured at construction; when false, Atmos support is reported without probing the
     * platform.
     */
    protected final Boolean mIsAtmosDeviceDetectionEnabled;
    protected final int mHighFrameRateLowerBand;
    /**
     * Cached build number, or -1 when the system property is absent or not numeric.
     */
    private final long mFirmwareVersionNum;

    /**
     * Settings.Global key whose value is expected to be JSON nested as audiocaps, then atmos, then
     * an enabled boolean, walked with the next three keys.
     */
    private static final String FOS_AUDIO_CAPABILITY = "audio_platform_capabilities";
    private static final String FOS_AUDIO_CAPABILITY_AUDIOCAPS = "audiocaps";
    private static final String FOS_AUDIO_CAPABILITY_ATMOS = "atmos";
    private static final String FOS_AUDIO_CAPABILITY_ENABLED = "enabled";
    /**
     * Default for the firmware property, chosen so that Long.parseLong fails and the number
     * becomes -1.
     */
    private static final String UNKNOWN = "unknown";

    /**
     * @param mediaContext the shared media context providing the application context
     */
    public DefaultDeviceCapabilityDetector(@Nonnull final MediaSystemSharedContext mediaContext) {
        this(mediaContext.getAppContext());
    }

    /**
     * @param appContext the application context
     */
    public DefaultDeviceCapabilityDetector(@Nonnull final Context appContext) {
        // Wires in the shared singleton instances of every collaborator.
        this(appContext, MediaDefaultConfiguration.getInstance(), MediaCodecEnumerator.getInstance(), PlaybackConfig.getInstance(),  RendererSchemeResolverConfig.getInstance());
    }

    /**
     * Takes every collaborator explicitly and null-checks each one; the values copied into fields
     * here are not re-read later, so later config changes to them are not seen.
     */
    DefaultDeviceCapabilityDetector(@Nonnull final Context appContext,
                                    @Nonnull final MediaDefaultConfiguration mediaConfig,
                                    @Nonnull final MediaCodecEnumerator codecEnumerator,
                                    @Nonnull final PlaybackConfig playbackConfig,
                                    @Nonnull final RendererSchemeResolverConfig rendererConfig) {
        mAppContext = Preconditions.checkNotNull(appContext, "appContext");
        mMediaConfig = Preconditions.checkNotNull(mediaConfig, "mediaConfig");
        mCodecEnumerator = Preconditions.checkNotNull(codecEnumerator, "codecEnumerator");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mRendererConfig = Preconditions.checkNotNull(rendererConfig, "rendererSchemeResolverConfig");
        mFirmwareVersionNum = getFirmwareVersionNum();
        mIsAtmosDeviceDetectionEnabled = mMediaConfig.isAtmosDeviceDetectionEnabled();
        mHighFrameRateLowerBand = mMediaConfig.getHighFrameRateLowerBand();
    }

    @Nonnull
    @Override
    public PlaybackSupportInfo getPlaybackSupportInfo() {
        return PlaybackSupportInfo.SUPPORTED_HARDWARE;
    }

    @Override
    public DeviceCapability getDeviceCapability() {
        return DEFAULT_DEVICE_CAPABILITY_INSTANCE;
    }

    @Override
    public boolean isUhdSupported() {
        return isDisplayUhdCapable();
    }

    @Override
    public int getMaxSupportedDecoderInstances(@Nonnull final String mimeType, final boolean hardwareCodec) {
        // Always 1, whatever the mime type or codec kind.
        return 1;
    }

    @Override
    public boolean isHevcSupported() {
        // Firmware gate: unknown firmware (-1) fails against any minimum above -1; for example,
        // firmware 500 with minimum 600 gives 500 < 600, so HEVC is reported unsupported.
        if (isHevcDisabledByFirmwareVersionLow(mFirmwareVersionNum, mMediaConfig.getMinimumFirmwareVersionNumEnableHEVC())) {
            return false;
        }

        // The ChromeOS probe runs only when detection is enabled in renderer config.
        if (mRendererConfig.isChromeOsDetectionEnabled() && mRendererConfig.isChromeOs(mAppContext)) {
            PlayerDLog.warnf("HEVC is disabled as the underlying platform is running ChromeOS.");
            return false;
        }

        // A null pair means none of the configured HEVC mime types matched a codec.
        final Pair<String, MediaCodecInfo> pair = mCodecEnumerator.getSupportedCodec(mMediaConfig.getHevcMimeTypes());
        if (pair == null) {
            PlayerDLog.logf("No HEVC decoder found");
            return false;
        } else {
            final MediaCodecInfo codecInfo = pair.getSecond();
            // A software decoder is rejected only on Amazon devices; elsewhere it still counts as
            // HEVC support.
            if (codecInfo.getName().startsWith(SOFTWARE_DECODER_PREFIX) && mPlaybackConfig.isAmazonDevice()) {
                PlayerDLog.warnf("Software HEVC decoder detected %s but AIV.Play does not support software decoding.", codecInfo.getName());
                return false;
            }
            PlayerDLog.devf("HEVC decoder detected %s", codecInfo.getName());
            return true;
        }
    }

    @Override
    public boolean isAv1Supported() {
        // Unlike HEVC, there is no firmware, ChromeOS or software-decoder check, so any matching
        // decoder counts.
        final Pair<String, MediaCodecInfo> pair = mCodecEnumerator.getSupportedCodec(mMediaConfig.getAv1MimeTypes());
        if (pair == null) {
            PlayerDLog.logf("No AV1 decoder found");
            return false;
        } else {
            final MediaCodecInfo codecInfo = pair.getSecond();
            PlayerDLog.devf("AV1 decoder detected %s", codecInfo.getName());
            return true;
        }
    }

    @Override
    public boolean supportsFrameAccurateVariableAspectRatioHandling() {
        return false;
    }

    @Override
    public boolean isDolbyDigitalPlusSupported() {
        return true;
    }

    @Override
    public boolean isDolbyDigitalPlusWithAtmosSupported() {
        if (!mIsAtmosDeviceDetectionEnabled) {
            return true;
        }
        final ContentResolver contentResolver = mAppContext.getContentResolver();
        // Null when the setting does not exist on this platform build.
        final String jsonVal = Settings.Global.getString(contentResolver, FOS_AUDIO_CAPABILITY);
        if (jsonVal == null) {
            PlayerDLog.logf("Platform-level atmos setting is not available on this FOS version, defaulting to not support");
            return false;
        }

        // Any missing key or wrong value type throws JSONException and yields false; for example,
        // {"audiocaps":{}} fails at the atmos lookup.
        try {
            final JSONObject jsonObject = new JSONObject(jsonVal);
            final JSONObject audiocaps = jsonObject.getJSONObject(FOS_AUDIO_CAPABILITY_AUDIOCAPS);
            final JSONObject  atmos = audiocaps.getJSONObject(FOS_AUDIO_CAPABILITY_ATMOS);
            return atmos.getBoolean(FOS_AUDIO_CAPABILITY_ENABLED);
        } catch (final JSONException ex) {
            PlayerDLog.logf("Fail to detect Atmos capability: %s", ex);
            return false;
        }
    }

    @Override
    public boolean isHdSupported() {
        /* Real logic should be added to decide it based on resolution */
        return true;
    }

    /**
     * Short-circuits: when renderer config says to ignore display resolution, it returns true
     * without probing; otherwise the system property is checked first, and the evaluator runs only
     * if the property does not show UHD.
     */
    public boolean isDisplayUhdCapable() {
        return !mRendererConfig.shouldConsiderDisplayResolutionForUHDCapabilityDetection() ||
                validateSystemPropertySupportsUhd(SystemProperties.get(DISPLAY_SIZE_SYSTEM_PROPERTY_KEY,null))
                || DisplayModeAndToneMappingEvaluator.isDisplayUhdCapable(mAppContext);
    }

    /**
     * Returns true only when the value parses to a resolution in the ULTRA_HD band; a null, empty,
     * unparsable or smaller value is logged and gives false.
     */
    boolean validateSystemPropertySupportsUhd(@Nullable final String displaySize) {
        if (Strings.isNullOrEmpty(displaySize)) {
            PlayerDLog.logf("Uhd video not supported; system property %s not found", DISPLAY_SIZE_SYSTEM_PROPERTY_KEY);
        } else {
            final Matcher sizeMatcher = DISPLAY_SIZE_PATTERN.matcher(displaySize);
            if (!sizeMatcher.matches()) {
                PlayerDLog.logf("Uhd video not supported; system property %s = %s not readable as screen resolution",
                        DISPLAY_SIZE_SYSTEM_PROPERTY_KEY, displaySize);
            } else {
                // Digit runs beyond int range make parseInt throw NumberFormatException, which is
                // not caught here.
                final VideoResolution resolution = new VideoResolution(
                        Integer.parseInt(sizeMatcher.group(1)),
                        Integer.parseInt(sizeMatcher.group(2)));
                // Which sizes fall in ULTRA_HD is decided by VideoResolution.getResolutionBand,
                // not here.
                if (resolution.getResolutionBand() == VideoResolution.ResolutionBand.ULTRA_HD) {
                    return true;
                }
                PlayerDLog.logf("Uhd video not supported; system property %s = %s declares insufficient screen resolution %s",
                        DISPLAY_SIZE_SYSTEM_PROPERTY_KEY, displaySize, resolution);
            }
        }
        return false;
    }


    @Override
    public boolean isHdrSupported() {
        // If a renderer reports supporting from Dolby Vision or HDR10, then this should describe it as
        // HDR supported. It doesn't matter which HDR format it is.
        return false;
    }

    @Nonnull
    @Override
    public ImmutableList<PlaybackResourceServiceConstants.HdrFormat> getSupportedHdrFormats() {
        return ImmutableList.of(PlaybackResourceServiceConstants.HdrFormat.None);
    }

    @Override
    public boolean isHfrSupported() {
        return false;
    }

    @Override
    public boolean isMultiKeyDecryptionSupported(@Nonnull final ContentType drmHeader) {
        return false;
    }
    
    @Nonnull
    @Override
    public List<String> getSupportedAudioCodecs() {
        // Delegates to media configuration, so the list reflects config defaults rather than a
        // probe of the device.
        return mMediaConfig.getDefaultSupportedAudioCodecs();
    }

    /**
     * A missing property falls back to UNKNOWN, which fails to parse, so absence and non-numeric
     * values both give -1.
     */
    private long getFirmwareVersionNum() {
        try {
            final String versionNum = SystemProperties.get(RO_BUILD_VERSION_NUMBER, UNKNOWN);
            return Long.parseLong(versionNum);
        } catch(final NumberFormatException ex) {
            PlayerDLog.warnf("Firmware version number is not numeric");
            return -1;
        }
    }

    /**
     * Strict less-than, so firmware equal to the target keeps HEVC enabled; subclasses may
     * override the comparison.
     */
    protected boolean isHevcDisabledByFirmwareVersionLow(final long firmwareVersionNum, final long targetFirmwareVersion) {
        return firmwareVersionNum < targetFirmwareVersion;
    }

    @Override
    public int getHighestSustainableBitrate() {
        // No bitrate cap is applied by this default detector.
        return Integer.MAX_VALUE;
    }
}
