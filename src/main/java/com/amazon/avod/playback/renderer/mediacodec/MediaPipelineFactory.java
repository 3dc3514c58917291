/*
 * Builds the media pipeline for one track, choosing the asynchronous or synchronous implementation
 * from a single flag. Both implementations receive the same arguments in the same order, so
 * callers get the same construction contract either way. One shared factory instance is reached
 * through getInstance.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.android.AndroidVideoSurface;
import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.pipeline.AsyncMediaPipeline;
import com.amazon.avod.media.playback.pipeline.MediaPipeline;
import com.amazon.avod.media.playback.pipeline.MediaPipelineContext;
import com.amazon.avod.media.playback.pipeline.SyncMediaPipeline;
import com.amazon.avod.media.playback.source.MediaSource;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.util.VideoConfig;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Factory that provides {@link AsyncMediaPipeline} or {@link SyncMediaPipeline} based on whether
 * async mode is enabled.
 */
class MediaPipelineFactory {
    /**
     * Created eagerly when the class loads, and the private constructor leaves this as the only
     * instance.
     */
    private static final MediaPipelineFactory INSTANCE = new MediaPipelineFactory();

    private MediaPipelineFactory() {
    }

    /**
     * @return the single instance of this class.
     */
    @Nonnull
    public static MediaPipelineFactory getInstance() {
        return INSTANCE;
    }

    /**
     * audioSessionId may be null and is handed as is to whichever pipeline gets built. No
     * argument is checked here.
     */
    @Nonnull
    public MediaPipeline newMediaPipeline(
            @Nonnull final MediaSource mediaSource,
            @Nonnull final MediaSystemSharedContext mediaSystemSharedContext,
            @Nonnull final MediaClock mediaClock,
            @Nonnull final MediaPipelineContext mediaPipelineContext,
            @Nonnull final AndroidVideoSurface videoSurface,
            final boolean isAudioPipeline,
            @Nonnull final VideoConfig videoConfig,
            @Nullable final Integer audioSessionId,
            final boolean asyncModeConfigEnabled,
            @Nonnull final MediaCodecDeviceCapabilityDetector capabilityDetector,
            @Nonnull final ZoomCalculator zoomCalculator
    ) {
        // Only asyncModeConfigEnabled decides the type. isAudioPipeline and the other inputs do
        // not affect the choice and are simply forwarded.
        if (asyncModeConfigEnabled) {
            return new AsyncMediaPipeline(mediaSource, mediaSystemSharedContext, mediaClock,
                    mediaPipelineContext,
                    videoSurface, isAudioPipeline, videoConfig, audioSessionId,
                    capabilityDetector, zoomCalculator);
        }

        // Reached only when the async flag is false. A new pipeline is built on each call; nothing
        // is cached or reused.
        return new SyncMediaPipeline(mediaSource, mediaSystemSharedContext, mediaClock,
                mediaPipelineContext,
                videoSurface, isAudioPipeline, videoConfig, audioSessionId,
                capabilityDetector, zoomCalculator);
    }
}
