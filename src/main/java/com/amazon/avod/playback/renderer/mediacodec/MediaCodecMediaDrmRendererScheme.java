/*
 * Decides whether playback through the device's MediaCodec decoders and MediaDrm can run here, and
 * then builds the DRM session, capability detector and renderers for it. isAvailable first
 * resolves a DRM scheme if none was supplied. It then checks DRM through MediaDrmSanityEvaluator
 * and the AAC and AVC decoders through MediaCodecSanityEvaluator. With auto scheme resolution on,
 * it maps HEVC/AV1 decoder support, the HDCP level and the display HDR/UHD checks onto a
 * ThirdPartyProfileName. The normal result is cached for getAvailabilityStatus, while initialize
 * must run before the DRM, detector and renderer getters have anything to hand out.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.content.Context;
import android.media.MediaFormat;

import com.amazon.avod.media.drm.MediaDrmSanityEvaluator;
import com.amazon.avod.media.drm.MediaDrmSession;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.support.AvailabilityCode;
import com.amazon.avod.media.playback.support.AvailabilityStatus;
import com.amazon.avod.media.playback.support.DeviceCapabilityDetector;
import com.amazon.avod.media.playback.support.DisplayModeAndToneMappingEvaluator;
import com.amazon.avod.media.playback.support.DrmFramework;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeOverrides;
import com.amazon.avod.media.playback.support.RendererSchemeResolverConfig;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.drm.DrmSecurityLevel;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.upscaler.UpscalerConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link RendererScheme} based on Android native MediaCodec and MediaDrm APIs.
 */
public class MediaCodecMediaDrmRendererScheme implements RendererScheme {

    private static final RendererSchemeType mRendererSchemeType = RendererSchemeType.MEDIACODEC_MEDIADRM;

    private final MediaDefaultConfiguration mMediaConfig;
    private final UpscalerConfig mUpscalerConfig;
    private final RendererSchemeResolverConfig mRendererSchemeResolverConfig;
    /**
     * Set only by initialize and null before it; createRenderer passes this same instance to each
     * renderer.
     */
    private MediaCodecDeviceCapabilityDetector mCapabilityDetector;
    /**
     * Null until isAvailable resolves it from config; once set, later isAvailable calls reuse it
     * and do not re-read the config.
     */
    private DrmScheme mSupportedDrmScheme;
    private MediaDrmSession mDrmFramework;
    private MediaSystemSharedContext mContext;
    /**
     * Updated only when availability is actually evaluated; the config-off and exception exits of
     * isAvailable leave it untouched.
     */
    private AvailabilityStatus mAvailabilityStatus;

    public MediaCodecMediaDrmRendererScheme() {
        // Passes no DRM scheme, so the first isAvailable call chooses one from the resolver and
        // media configs.
        this(/* drmScheme */ null, MediaDefaultConfiguration.getInstance(), UpscalerConfig.getInstance(), RendererSchemeResolverConfig.getInstance());
    }

    public MediaCodecMediaDrmRendererScheme(@Nullable final DrmScheme drmScheme,
        @Nonnull final MediaDefaultConfiguration mediaConfig,
        @Nonnull final UpscalerConfig upscalerConfig,
        @Nonnull final RendererSchemeResolverConfig rendererSchemeResolverConfig) {
        // Unlike the three configs below, the scheme may be null and is filled in lazily by
        // isAvailable.
        mSupportedDrmScheme = drmScheme;
        mMediaConfig = Preconditions.checkNotNull(mediaConfig, "mediaConfig");
        mUpscalerConfig = Preconditions.checkNotNull(upscalerConfig, "upscalerConfig");
        mRendererSchemeResolverConfig = Preconditions.checkNotNull(rendererSchemeResolverConfig, "rendererSchemeResolverConfig");
    }

    // This scheme doesn't need any native libraries
    private final Set<LoadableNativeLibrary> mNativeLibraries = Collections.emptySet();

    @Override
    public void notifyReset() {
        // no-op
    }

    @Nonnull
    @Override
    public AvailabilityStatus isAvailable(@Nonnull final Context context) {
        // Both upscaler flags must be true. This exit happens before any DRM or codec probing, so
        // it is cheap and does not touch the cached status.
        if (mUpscalerConfig.isUpscalerEnabledForDash() && mUpscalerConfig.shouldDisableMCMDRendererSchemeIfUpscalerEnabled()) {
            return new AvailabilityStatus(AvailabilityCode.OFF_BY_CONFIG);
        }

        try {
            // When auto resolution is on, Widevine is chosen even if isWidevineEnabled is false.
            // Otherwise that flag picks between Widevine and PlayReady.
            if (mSupportedDrmScheme == null) {
                // DrmScheme was not passed in, determine what to evaluate based on isAutoSchemeResolutionEnabled and isWidevineEnabled.
                if (mRendererSchemeResolverConfig.isAutoSchemeResolutionEnabled()) {
                    mSupportedDrmScheme = DrmScheme.WIDEVINE;
                } else {
                    mSupportedDrmScheme = mMediaConfig.isWidevineEnabled() ? DrmScheme.WIDEVINE : DrmScheme.PLAYREADY;
                }
            }
            mAvailabilityStatus = isAvailableForDrmScheme(mSupportedDrmScheme, context);
            return mAvailabilityStatus;
        } catch (final Exception e) {
            PlayerDLog.warnf("MediaCodecMediaDrmRendererScheme encountered unexpected error evaluating availability %s", e);
            return new AvailabilityStatus(AvailabilityCode.UNKNOWN_ERROR);
        }
    }

    /*
    * Returns an AvailabilityStatus based on whether the DRM scheme is available and whether MediaCodec supports
    * the AAC and AVC decoders.
    *
    * @param drmScheme - DRM scheme to evaluate.
    * @param context - Application context, required for MediaDrm.
    *
    * @return an AvailabilityStatus based on the DRM availability and the decoder evaluation.
    */
    @Nonnull
    private AvailabilityStatus isAvailableForDrmScheme(@Nonnull final DrmScheme drmScheme, @Nonnull final Context context) {
        Preconditions.checkNotNull(drmScheme, "drmScheme");
        final AvailabilityStatus availabilityStatus = MediaDrmSanityEvaluator.evaluateDrmSanity(drmScheme, context);
        if (availabilityStatus.isAvailable()) {
            // Only a LEVEL_1 DRM result demands the secure decoder, and that same flag is reused
            // as the HD-support requirement for the video probes.
            final boolean isSecureDecoderRequired = availabilityStatus.getDrmSecurityLevel() == DrmSecurityLevel.LEVEL_1;

            // AAC is always probed without the secure variant and against SD size limits, whatever
            // the DRM level.
            if (!MediaCodecSanityEvaluator.evaluateDecoderSanity(MediaFormat.MIMETYPE_AUDIO_AAC, false, false, context)) {
                PlayerDLog.warnf("AAC decoder not supported by MediaCodec!");
                return new AvailabilityStatus(AvailabilityCode.AUDIO_CODEC_UNSUPPORTED);
            }

            if (!MediaCodecSanityEvaluator.evaluateDecoderSanity(MediaFormat.MIMETYPE_VIDEO_AVC, isSecureDecoderRequired, isSecureDecoderRequired, context)) {
                PlayerDLog.warnf("AVC decoder not supported by MediaCodec!");
                return new AvailabilityStatus(AvailabilityCode.VIDEO_AVC_CODEC_UNSUPPORTED);
            }
            // Without auto resolution, passing both decoder checks returns the DRM evaluator's
            // status unchanged.
            if (mRendererSchemeResolverConfig.isAutoSchemeResolutionEnabled()) {
                return getProfiledAvailabilityStatus(context, availabilityStatus.getMaxHdcpLevel(), isSecureDecoderRequired);
            }
        }
        // A DRM status that is not available is returned as is, and no decoder is probed.
        return availabilityStatus;
    }

    /**
     * Helper method that determines the profile the device qualifies for, if auto scheme resolution is enabled.
     *
     * @param hdcpLevel The HDCP level.
     * @param isSecureDecoderRequired Whether a secure decoder is required.
     * @param context application context
     * @return an AvailabilityStatus based on the profile determined.
     */
    @Nonnull
    private AvailabilityStatus getProfiledAvailabilityStatus(@Nonnull final Context context, final int hdcpLevel, final boolean isSecureDecoderRequired) {
            // Checking that auto resolution is enabled is the caller's job; this method only ever
            // runs after DRM, AAC and AVC have all passed.
            boolean hevcSupported = MediaCodecSanityEvaluator.evaluateDecoderSanity(MediaFormat.MIMETYPE_VIDEO_HEVC, isSecureDecoderRequired, isSecureDecoderRequired, context);
            // The short-circuit skips the AV1 decoder probe entirely when AV1 evaluation is
            // disabled by config.
            boolean av1Supported = mRendererSchemeResolverConfig.isAv1CodecEvaluationEnabled() && MediaCodecSanityEvaluator.evaluateDecoderSanity(MediaFormat.MIMETYPE_VIDEO_AV1, isSecureDecoderRequired, isSecureDecoderRequired, context);
            if (!isSecureDecoderRequired) {
                // Non-secure devices get an SD profile with no HDCP requirement. For example,
                // HEVC=true with AV1=false gives SD_MCMD_L3_HEVC, and HEVC=false gives SD_MCMD_L3
                // even if AV1 passed.
                final ThirdPartyProfileName profile = hevcSupported ? (av1Supported) ? ThirdPartyProfileName.SD_MCMD_L3_AV1 : ThirdPartyProfileName.SD_MCMD_L3_HEVC : ThirdPartyProfileName.SD_MCMD_L3;
                return new AvailabilityStatus(AvailabilityCode.AVAILABLE, profile, hdcpLevel, /* isThirdParty */ true);
            } else if (hdcpLevel < 2) {
                PlayerDLog.warnf("MediaDrm HDCP level: %s not sufficient for HD playback!");
                return new AvailabilityStatus(AvailabilityCode.HDCP_INSUFFICIENT_SECURITY_LEVEL);
            }
            boolean isHdrCapable = false;
            if (mRendererSchemeResolverConfig.isDisplayToneMappingEvaluationEnabled()) {
                // HDR needs an HDCP level of 5 or more and at least one HDR format reported for
                // the display.
                isHdrCapable = hdcpLevel >= 5 && !DisplayModeAndToneMappingEvaluator.getSupportedHdrFormats(context).isEmpty();
            } else {
                PlayerDLog.warnf("Display tone mapping evaluation is disabled by config, HDR = None.");
            }
            boolean isUhdCapable = false;
            if (mRendererSchemeResolverConfig.isDisplayResolutionEvaluationEnabled()) {
                // UHD needs the display and the decoder to pass their UHD checks, plus an HDCP
                // level of 5 or more.
                isUhdCapable = DisplayModeAndToneMappingEvaluator.isDisplayUhdCapable(context) && DisplayModeAndToneMappingEvaluator.isDecoderUhdCapable() && hdcpLevel >= 5;
            } else {
                PlayerDLog.warnf("Display resolution evaluation is disabled by config, UHD = false.");
            }
            // Without HEVC the result is HD, whatever the other flags say. UHD only matters when
            // HDR is true. For example, HEVC=true, AV1=false, HDR=false, UHD=true gives HD_HEVC,
            // while HEVC=true, AV1=true, HDR=true, UHD=false gives HDR_AV1.
            final ThirdPartyProfileName profile = hevcSupported ? ((av1Supported) ? ((isHdrCapable) ? ((isUhdCapable) ? ThirdPartyProfileName.UHD_HDR_AV1 : ThirdPartyProfileName.HDR_AV1) : ThirdPartyProfileName.HD_AV1) : ((isHdrCapable) ? ((isUhdCapable) ? ThirdPartyProfileName.UHD_HDR : ThirdPartyProfileName.HDR) : ThirdPartyProfileName.HD_HEVC)) : ThirdPartyProfileName.HD;
            return new AvailabilityStatus(AvailabilityCode.AVAILABLE, profile, hdcpLevel, /* isThirdParty */ true);
    }

    @Override
    public void initialize(@Nonnull final MediaSystemSharedContext context,
                           @Nonnull final MediaProfiler mediaProfiler,
                           @Nonnull final FileSystem fileSystem,
                           @Nonnull final PlaybackNativeLibrariesLoader playbackNativeLibrariesLoader,
                           @Nonnull final RendererSchemeOverrides rendererSchemeOverrides) {
        mContext = Preconditions.checkNotNull(context, "context");
        // Widevine is forced only when forceWidevine is set and the software PlayReady override is
        // not.
        final boolean forceWv = rendererSchemeOverrides.getForceWidevine() & !rendererSchemeOverrides.getForceMediaCodecSwPlayReady();
        mDrmFramework = new MediaDrmSession(forceWv);

        // The detector shares the same MediaDrmSession that getDrmFramework and createRenderer
        // hand out.
        mCapabilityDetector = new MediaCodecDeviceCapabilityDetector(context, mDrmFramework);
    }

    @Nonnull
    @Override
    public Set<LoadableNativeLibrary> getNativeLibraries() {
        // MediaCodec is pre-installed on the OS, no native libraries to load.
        return mNativeLibraries;
    }

    @Nonnull
    @Override
    public DrmFramework getDrmFramework() {
        return mDrmFramework;
    }

    @Nonnull
    @Override
    public DeviceCapabilityDetector getCapabilityDetector() {
        return mCapabilityDetector;
    }

    @Nonnull
    @Override
    public VideoRenderer createRenderer() {
        // Each call builds a new renderer from the fields set by initialize; called before
        // initialize, it receives nulls.
        return new MediaCodecRenderer(mContext, mDrmFramework, mCapabilityDetector);
    }

    @Nonnull
    @Override
    public RendererSchemeType getSchemeType() {
        return mRendererSchemeType;
    }

    /**
     * Assumes isAvailable() has been called, and the result is cached in mAvailabilityStatus
     */
    @Nonnull
    @Override
    public AvailabilityStatus getAvailabilityStatus() {
        // Throws IllegalStateException if isAvailable never stored a result, including when every
        // call so far exited early on config or on an exception.
        Preconditions.checkState(mAvailabilityStatus != null, "Must call isAvailable() before calling getAvailabilityStatus()");
        return mAvailabilityStatus;
    }
}
