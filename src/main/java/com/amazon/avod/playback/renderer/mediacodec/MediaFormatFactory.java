/*
 * Turns a stream's `VideoConfig` or `AudioConfig` into a `MediaFormat` for `MediaCodec`. The MIME
 * type comes from mapping the FourCC through `VideoStreamType` or `AudioStreamType`, with AVC and
 * AAC as fallbacks. Optional keys, such as the maximum size, frame rate, SPS/PPS and bitrate, are
 * set only when the config gives a usable value. The capability detector is consulted only to
 * decide whether the maximum size is set.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.content.Context;
import android.media.MediaFormat;

import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.VideoStreamType;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

/**
 * Builds the {@link MediaFormat}s the MediaCodec pipelines are configured with, from the stream's video and audio
 * configs: the MIME type for the stream's FourCC, the size (initial and, for adaptive playback, the maximum) and
 * frame rate of the video, its codec-specific data (SPS/PPS), and the sample rate, channels and bitrate of the audio.
 */
class MediaFormatFactory {
    /**
     * The MIME string that `ATMOS` streams are mapped to.
     */
    private static final String MIMETYPE_AUDIO_EAC3_JOC = "audio/eac3-joc";

    private final MediaCodecDeviceCapabilityDetector mCapabilityDetector;
    private final Context mContext;

    MediaFormatFactory(@Nonnull final MediaCodecDeviceCapabilityDetector capabilityDetector,
                       @Nonnull final Context context) {
        mCapabilityDetector = Preconditions.checkNotNull(capabilityDetector, "capabilityDetector");
        mContext = Preconditions.checkNotNull(context, "context");
    }

    @Nonnull
    MediaFormat newVideoFormat(@Nonnull final VideoConfig videoConfig) {
        Preconditions.checkNotNull(videoConfig, "videoConfig");
        final VideoResolution resolution = videoConfig.getVideoResolution();
        final MediaFormat format = MediaFormat.createVideoFormat(
                getVideoMimeType(videoConfig.getFourCC()), resolution.getWidth(), resolution.getHeight());

        // Adaptive playback: the decoder is sized for the largest stream it may switch to. Devices without HD
        // support are not asked for more than the initial size.
        final VideoResolution maxResolution = videoConfig.getMaxVideoResolution();
        // Both conditions are needed. Without a maximum resolution, or without HD support, the
        // format carries only the initial size.
        if (maxResolution != null && mCapabilityDetector.isHdSupported()) {
            // Takes the larger of the initial and maximum sizes, so the maximum is never below the
            // starting size. For example, 1280×720 initial with 1920×1080 max gives 1920×1080, and
            // 1920×1080 initial with 1280×720 max keeps 1920×1080.
            format.setInteger(MediaFormat.KEY_MAX_WIDTH, Math.max(resolution.getWidth(), maxResolution.getWidth()));
            format.setInteger(MediaFormat.KEY_MAX_HEIGHT, Math.max(resolution.getHeight(), maxResolution.getHeight()));
        }
        // A zero or negative rate leaves `KEY_FRAME_RATE` unset.
        if (videoConfig.getMaxFrameRate() > 0) {
            format.setFloat(MediaFormat.KEY_FRAME_RATE, videoConfig.getMaxFrameRate());
        }

        // With no codec data, the format carries no csd entries.
        final SampleCodecData codecData = videoConfig.getSampleCodecData();
        if (codecData != null) {
            if (codecData.getSpsBytes() != null) {
                // `ByteBuffer.wrap` does not copy; the format's buffer shares the config's array.
                format.setByteBuffer("csd-0", ByteBuffer.wrap(codecData.getSpsBytes()));
            }
            if (codecData.getPpsBytes() != null) {
                format.setByteBuffer("csd-1", ByteBuffer.wrap(codecData.getPpsBytes()));
            }
        }
        return format;
    }

    @Nonnull
    MediaFormat newAudioFormat(@Nonnull final AudioConfig audioConfig) {
        Preconditions.checkNotNull(audioConfig, "audioConfig");
        final MediaFormat format = MediaFormat.createAudioFormat(
                getAudioMimeType(audioConfig.getFourCC()), audioConfig.getSampleRate(), audioConfig.getChannels());
        // A zero or negative bitrate leaves `KEY_BIT_RATE` unset.
        if (audioConfig.getBitRate() > 0) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, audioConfig.getBitRate());
        }
        return format;
    }

    @Nonnull
    private static String getVideoMimeType(@Nonnull final String fourCC) {
        final VideoStreamType type = VideoStreamType.Companion.fromFourCC(fourCC);
        if (type == null) {
            // AVC is the stream type every device decodes.
            return MediaFormat.MIMETYPE_VIDEO_AVC;
        }
        switch (type) {
            case H265:
                return MediaFormat.MIMETYPE_VIDEO_HEVC;
            case AV01:
                return MediaFormat.MIMETYPE_VIDEO_AV1;
            case H264:
            // H264 and any type without its own case share the AVC MIME type.
            default:
                return MediaFormat.MIMETYPE_VIDEO_AVC;
        }
    }

    @Nonnull
    private static String getAudioMimeType(@Nonnull final String fourCC) {
        final AudioStreamType type = AudioStreamType.Companion.fromFourCC(fourCC);
        // An unknown audio FourCC falls back to AAC.
        if (type == null) {
            return MediaFormat.MIMETYPE_AUDIO_AAC;
        }
        switch (type) {
            case DDP:
                return MediaFormat.MIMETYPE_AUDIO_EAC3;
            case ATMOS:
                return MIMETYPE_AUDIO_EAC3_JOC;
            // All AAC variants, and any type without its own case, map to one AAC MIME type.
            case AACL:
            case AACH:
            case AACHV2:
            default:
                return MediaFormat.MIMETYPE_AUDIO_AAC;
        }
    }
}
