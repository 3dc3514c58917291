/*
 * Answers three static capability queries: whether the default display lists any mode in the
 * ultra-HD band, whether any decoder can take a 3840x2160 picture in HEVC, AV1 or AVC, and which
 * of HDR10 and Dolby Vision the display reports. Each call reads the platform again, and nothing
 * is cached. A missing display service or display gives false or an empty set rather than an
 * exception.
 */
package com.amazon.avod.media.playback.support;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Display;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.service.PlaybackResourceServiceConstants;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Evaluates what the connected display and the decoders can show: UHD display modes, UHD decoding,
 * and the HDR formats the display supports.
 */
public final class DisplayModeAndToneMappingEvaluator {
    private static final int UHD_WIDTH = 3840;
    private static final int UHD_HEIGHT = 2160;
    /**
     * Checked in this order for each decoder; the first match that supports 3840x2160 ends the
     * search.
     */
    private static final String[] UHD_VIDEO_MIME_TYPES = {
            MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_AV1, MediaFormat.MIMETYPE_VIDEO_AVC};

    /**
     * Static helpers only; the class can't be instantiated.
     */
    private DisplayModeAndToneMappingEvaluator() {
    }

    /**
     * @return true when the default display supports a mode of at least UHD resolution
     */
    public static boolean isDisplayUhdCapable(@Nonnull final Context context) {
        final Display display = getDefaultDisplay(context);
        if (display == null) {
            PlayerDLog.logf("Uhd video not supported; no display found");
            return false;
        }
        // Width and height are ordered larger first, so a mode reported as 2160x3840 is judged as
        // 3840x2160; the first mode in the ultra-HD band ends the loop.
        for (final Display.Mode mode : display.getSupportedModes()) {
            final VideoResolution resolution = new VideoResolution(
                    Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight()),
                    Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight()));
            if (resolution.getResolutionBand() == VideoResolution.ResolutionBand.ULTRA_HD) {
                return true;
            }
        }
        PlayerDLog.logf("Uhd video not supported; the display has no UHD mode");
        return false;
    }

    /**
     * @return true when a video decoder can decode UHD video
     */
    public static boolean isDecoderUhdCapable() {
        // Lists only regular codecs, not ALL_CODECS; encoders are skipped below.
        final MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (final MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
            if (codecInfo.isEncoder()) {
                continue;
            }
            for (final String mimeType : UHD_VIDEO_MIME_TYPES) {
                if (!supportsType(codecInfo, mimeType)) {
                    continue;
                }
                // getVideoCapabilities is null for a non-video type; only the frame size is
                // tested, not frame rate or profile.
                final MediaCodecInfo.VideoCapabilities videoCapabilities =
                        codecInfo.getCapabilitiesForType(mimeType).getVideoCapabilities();
                if (videoCapabilities != null && videoCapabilities.isSizeSupported(UHD_WIDTH, UHD_HEIGHT)) {
                    return true;
                }
            }
        }
        PlayerDLog.logf("Uhd video not supported; no decoder supports %dx%d", UHD_WIDTH, UHD_HEIGHT);
        return false;
    }

    /**
     * @return the HDR formats the default display supports; empty for an SDR display
     */
    @Nonnull
    public static ImmutableSet<PlaybackResourceServiceConstants.HdrFormat> getSupportedHdrFormats(@Nonnull final Context context) {
        final Display display = getDefaultDisplay(context);
        if (display == null) {
            // No display and no HDR capabilities both give the empty, SDR result.
            return ImmutableSet.of();
        }
        final Display.HdrCapabilities hdrCapabilities = display.getHdrCapabilities();
        if (hdrCapabilities == null) {
            return ImmutableSet.of();
        }
        final ImmutableSet.Builder<PlaybackResourceServiceConstants.HdrFormat> formats = ImmutableSet.builder();
        // Only HDR10 and Dolby Vision are mapped; any other type the display reports is left out,
        // and the set drops repeats.
        for (final int hdrType : hdrCapabilities.getSupportedHdrTypes()) {
            if (hdrType == Display.HdrCapabilities.HDR_TYPE_HDR10) {
                formats.add(PlaybackResourceServiceConstants.HdrFormat.Hdr10);
            } else if (hdrType == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) {
                formats.add(PlaybackResourceServiceConstants.HdrFormat.DolbyVision);
            }
        }
        return formats.build();
    }

    private static Display getDefaultDisplay(@Nonnull final Context context) {
        // A null context throws at once; a missing display service gives null, as does a missing
        // default display.
        Preconditions.checkNotNull(context, "context");
        final DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    private static boolean supportsType(@Nonnull final MediaCodecInfo codecInfo, @Nonnull final String mimeType) {
        for (final String type : codecInfo.getSupportedTypes()) {
            // Type names are compared ignoring case.
            if (type.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }
}
