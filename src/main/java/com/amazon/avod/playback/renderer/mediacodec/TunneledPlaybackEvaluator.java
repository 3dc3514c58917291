/*
 * Decides tunneled playback for one video format and records the result. The stream's opt-out is
 * checked first. Otherwise the platform codec list is scanned for a decoder of the format's MIME
 * type that advertises the tunneled feature. A positive result switches the feature on in the
 * caller's format. A second method uses that result to decide whether the audio header should go
 * only through the audio format.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Decides whether the video is played in tunneled mode (the decoder renders straight to the surface, synced to the
 * audio): only when the stream does not disable it and a decoder for the video's MIME type supports
 * {@link MediaCodecInfo.CodecCapabilities#FEATURE_TunneledPlayback}. When it does, the feature is switched on in the
 * video format. The outcome is recorded in {@link DeviceResources} for the diagnostics.
 */
class TunneledPlaybackEvaluator {
    private final MediaCodecDeviceCapabilityDetector mCapabilityDetector;
    private final DeviceResources mDeviceResources;

    TunneledPlaybackEvaluator(@Nonnull final MediaCodecDeviceCapabilityDetector capabilityDetector,
                              @Nonnull final DeviceResources deviceResources) {
        mCapabilityDetector = Preconditions.checkNotNull(capabilityDetector, "capabilityDetector");
        mDeviceResources = Preconditions.checkNotNull(deviceResources, "deviceResources");
    }

    /**
     * @return whether the video is played tunneled; if so, the format asks for tunneled playback
     */
    boolean evaluateTunneledPlaybackCapability(@Nonnull final VideoConfig videoConfig,
                                               @Nonnull final MediaFormat videoFormat) {
        Preconditions.checkNotNull(videoConfig, "videoConfig");
        Preconditions.checkNotNull(videoFormat, "videoFormat");
        // Null when the format has no MIME key, which always leads to no tunneling.
        final String mimeType = videoFormat.getString(MediaFormat.KEY_MIME);
        final boolean isTunneled;
        // The stream's opt-out wins without the codec list being queried.
        if (videoConfig.shouldDisableTunnelMode()) {
            isTunneled = false;
        } else {
            isTunneled = mimeType != null && isTunneledPlaybackSupported(mimeType);
        }
        if (isTunneled) {
            // Changes the caller's format in place. Only a decoder configured with this format
            // afterwards is affected.
            videoFormat.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback, true);
        }
        // For example, "video/avc tunneled=true (disabled by stream=false, HD=true)". HD support
        // appears only in this text and does not affect the decision.
        final String info = String.format(Locale.US, "%s tunneled=%s (disabled by stream=%s, HD=%s)",
                mimeType, isTunneled, videoConfig.shouldDisableTunnelMode(), mCapabilityDetector.isHdSupported());
        // Replaces any earlier info, so only the latest evaluation is kept.
        mDeviceResources.setTunneledPlaybackInfo(info);
        PlayerDLog.logf("TunneledPlaybackEvaluator: %s", info);
        return isTunneled;
    }

    /**
     * In tunneled playback the audio track's header travels in the audio format's codec-specific data, so it is
     * not sent again as a standalone sample.
     */
    boolean shouldSkipSendingAudioTrackHeaderAsStandaloneSample(final boolean isVideoFormatTunneled,
                                                                @Nonnull final MediaFormat audioFormat) {
        Preconditions.checkNotNull(audioFormat, "audioFormat");
        // Both conditions are needed. Non-tunneled playback, or an audio format without `csd-0`,
        // keeps the standalone header sample.
        return isVideoFormatTunneled && audioFormat.containsKey("csd-0");
    }

    private static boolean isTunneledPlaybackSupported(@Nonnull final String mimeType) {
        try {
            // Scans the regular codecs and returns on the first decoder that matches, so one
            // supporting decoder is enough.
            for (final MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Encoders are skipped, since only decoding is tunneled.
                if (codecInfo.isEncoder()) {
                    continue;
                }
                for (final String type : codecInfo.getSupportedTypes()) {
                    // The MIME type comparison ignores case.
                    if (type.equalsIgnoreCase(mimeType)
                            && codecInfo.getCapabilitiesForType(type)
                                    .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback)) {
                        return true;
                    }
                }
            }
        } catch (final RuntimeException e) {
            PlayerDLog.exceptionf(e, "Unable to query tunneled playback support for %s", mimeType);
        }
        return false;
    }
}
