/*
 * Runs a pipeline's decoder work one step per call. Each FEED or DRAIN request takes the pipeline
 * lock, reads the codec once, and hands it to the base class's feed or drain step. The renderer's
 * threads call these steps over and over. Holding mPipelineLock keeps a step from overlapping any
 * other code that holds that lock, and a step whose codec is gone or whose pipeline has stopped
 * just returns. Decoder failures leave as PlaybackException, so callers handle one exception type.
 */
package com.amazon.avod.media.playback.pipeline;

import android.media.MediaCodec;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.android.AndroidVideoSurface;
import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.source.MediaSource;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.PlaybackException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link MediaPipeline} that polls its decoder: the renderer's FEED task fills the decoder's
 * input buffers from the media source, its DRAIN task hands the decoded buffers to the renderer.
 * Each task runs repeatedly on its own thread while the renderer runs.
 */
public class SyncMediaPipeline extends MediaPipeline {

    public SyncMediaPipeline(@Nonnull final MediaSource mediaSource,
            @Nonnull final MediaSystemSharedContext mediaSystemSharedContext,
            @Nonnull final MediaClock mediaClock,
            @Nonnull final MediaPipelineContext mediaPipelineContext,
            @Nonnull final AndroidVideoSurface videoSurface,
            final boolean isAudioPipeline,
            @Nonnull final VideoConfig videoConfig,
            @Nullable final Integer audioSessionId,
            @Nonnull final MediaCodecDeviceCapabilityDetector capabilityDetector,
            @Nonnull final ZoomCalculator zoomCalculator) {
        super(mediaSource, mediaSystemSharedContext, mediaClock, mediaPipelineContext, videoSurface, isAudioPipeline,
                videoConfig, audioSessionId, capabilityDetector, zoomCalculator);
    }

    /**
     * Always false: this pipeline polls, and its decoder work happens only inside
     * executePipelineTask.
     */
    @Override
    public boolean isAsynchronous() {
        return false;
    }

    /**
     * Runs one FEED or DRAIN step; does nothing unless the pipeline is running.
     */
    @Override
    public void executePipelineTask(@Nonnull final PipelineTaskType pipelineTaskType) throws PlaybackException {
        Preconditions.checkNotNull(pipelineTaskType, "pipelineTaskType");
        synchronized (mPipelineLock) {
            // The codec is read once into a local, so the null check and the feed or drain step
            // use the same reference.
            final MediaCodec codec = mCodec;
            if (codec == null || !isRunning()) {
                return;
            }
            try {
                // Task types other than FEED and DRAIN fall to the default branch and do nothing.
                switch (pipelineTaskType) {
                    case FEED:
                        feedFromDecoder(codec);
                        break;
                    case DRAIN:
                        drainFromDecoder(codec);
                        break;
                    default:
                        break;
                }
            } catch (final MediaCodec.CodecException e) {
                // CodecException is itself an IllegalStateException, so it must be caught first;
                // it is reported as a stalled decoder, with its diagnostic info in the message.
                throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_DECODER_STALLED,
                        String.format("Decoder error in %s task of the %s pipeline: %s", pipelineTaskType, getTrackName(),
                                e.getDiagnosticInfo()), e);
            } catch (final IllegalStateException e) {
                // Any other IllegalStateException, such as a codec call made while the codec is in
                // the wrong state, is reported as an unexpected renderer state.
                throw new PlaybackException(PlaybackException.PlaybackError.UNEXPECTED_RENDERER_STATE,
                        String.format("Decoder in unexpected state in %s task of the %s pipeline", pipelineTaskType,
                                getTrackName()), e);
            }
        }
    }
}
