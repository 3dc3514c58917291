package com.amazon.avod.media.playback.pipeline;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.MimeTypes;
import com.amazon.avod.media.playback.render.AudioRenderer;
import com.amazon.avod.media.playback.render.MediaRenderer;
import com.amazon.avod.media.playback.render.VideoRenderer;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.playback.PlaybackException;

import javax.annotation.Nonnull;

/**
 * A single shared instance that holds no state; every call builds a new renderer.
 */
class MediaRendererFactory {

    private static final MediaRendererFactory INSTANCE = new MediaRendererFactory();

    /**
     * @return An instance of the {@link MediaRendererFactory}.
     */
    @Nonnull
    public static MediaRendererFactory getInstance() {
        return INSTANCE;
    }

    private MediaRendererFactory() { }

    /**
     * Generates a new {@link MediaRenderer} for either audio or video.
     * @param mimeType The mime type of the media to render; must be an audio or video type.
     * @param mediaSystemSharedContext {@link MediaSystemSharedContext} needed to create VideoRenderer.
     * @param mediaPipelineContext {@link MediaPipelineContext} needed to create either Audio or Video renderer.
     * @param mediaCodecDeviceCapabilityDetector {@link MediaCodecDeviceCapabilityDetector} needed to create AudioRenderer.
     * @param reverseTrickPlayEnabled flag passed to the VideoRenderer.
     * @param surroundEnabled flag passed to the AudioRenderer.
     * @return A new mediaRenderer.
     * @throws PlaybackException if the mime type is neither audio nor video.
     */
    @Nonnull
    public MediaRenderer newMediaRenderer(@Nonnull final String mimeType, @Nonnull final MediaSystemSharedContext mediaSystemSharedContext,
                                          @Nonnull final MediaPipelineContext mediaPipelineContext,
                                          @Nonnull final MediaCodecDeviceCapabilityDetector mediaCodecDeviceCapabilityDetector,
                                          final boolean reverseTrickPlayEnabled, final boolean surroundEnabled) throws PlaybackException {
        // Audio is checked first, so a type both checks accept gets an AudioRenderer. Only
        // surroundEnabled reaches audio and only reverseTrickPlayEnabled reaches video; the other
        // flag is ignored.
        if (MimeTypes.isAudio(mimeType)) {
            return new AudioRenderer(mediaPipelineContext, mediaCodecDeviceCapabilityDetector, surroundEnabled);
        } else if (MimeTypes.isVideo(mimeType)) {
            return new VideoRenderer(mediaSystemSharedContext, mediaPipelineContext, reverseTrickPlayEnabled);
        } else {
            // Any other type fails as a fatal internal error; there is no fallback renderer.
            throw new PlaybackException(PlaybackException.PlaybackError.INTERNAL_FATAL_ERROR, String.format("Unsupported mimeType %s", mimeType));
        }

    }

}
