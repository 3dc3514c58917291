/*
 * Defines the contract every pipeline output follows and keeps the state common to all of them.
 * The lifecycle moves through setRunning, setIdle and setUnconfigured from AbstractMediaComponent.
 * The end-of-stream flag and the last rendered time reach subclasses through protected setters.
 * Subclasses override the lifecycle calls and call up to these bodies, as AudioRenderer does under
 * its own lock. Both fields are volatile, so other threads can read them without that lock.
 */
package com.amazon.avod.media.playback.render;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.avsync.TimeSource;
import com.amazon.avod.media.playback.pipeline.AbstractMediaComponent;
import com.amazon.avod.media.playback.pipeline.MediaPipelineContext;
import com.amazon.avod.playback.PlaybackException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The output stage of a media pipeline: receives the buffers the decoder emits and renders them
 * (to an AudioTrack for audio, to the decoder's output surface for video) in step with the
 * {@link MediaClock}.
 *
 * A renderer answers each output buffer with a {@link RendererResult}: RENDER, DROP and SKIP
 * mean the buffer was handed back to the decoder; DELAY means the renderer kept nothing and the
 * pipeline must offer the same buffer again later.
 */
public abstract class MediaRenderer extends AbstractMediaComponent {

    /**
     * Shared with subclasses, which read the pipeline's stall state and debug tracker from it.
     */
    protected final MediaPipelineContext mMediaPipelineContext;

    /**
     * Set once the end-of-stream buffer has been rendered; cleared by flush.
     */
    private volatile boolean mHasRenderedEndOfStream = false;

    /**
     * Presentation time of the last buffer handed to the output, -1 if none yet.
     */
    private volatile long mLastRenderedPresentationTimeUs = -1L;

    protected MediaRenderer(@Nonnull final MediaPipelineContext mediaPipelineContext) {
        mMediaPipelineContext = Preconditions.checkNotNull(mediaPipelineContext, "mediaPipelineContext");
    }

    /**
     * @return true for the renderer of an audio track.
     */
    public abstract boolean isAudioRenderer();

    /**
     * Lets the renderer adjust the decoder's input format before the decoder is configured.
     */
    public void prepareInputFormat(@Nonnull final MediaFormat inputFormat) {
    }

    /**
     * Configures the renderer for the decoder's output format; called when the decoder first
     * reports it and again on every change.
     *
     * @param outputFormat the decoder's output format
     * @param audioSessionId the audio session of tunneled playback, or null
     */
    public abstract void configure(@Nonnull MediaFormat outputFormat, @Nullable Integer audioSessionId)
            throws PlaybackException;

    /**
     * Renders, drops or delays one decoded output buffer.
     *
     * @return what became of the buffer; on DELAY the buffer still belongs to the caller
     */
    @Nonnull
    public abstract RendererResult render(@Nonnull MediaCodec codec, int bufferIndex,
            @Nonnull MediaCodec.BufferInfo bufferInfo, @Nonnull MediaClock mediaClock) throws PlaybackException;

    /**
     * Starts the output.
     */
    public void start() {
        // Any state can become running here, including unconfigured.
        setRunning();
    }

    /**
     * Pauses the output; what is already queued stays.
     */
    public void stop() {
        // Only a running renderer becomes idle, so stopping an unconfigured renderer leaves it
        // unconfigured.
        if (isRunning()) {
            setIdle();
        }
    }

    /**
     * Drops everything queued in the output and forgets the end of stream.
     */
    public void flush() {
        // The running state is not touched, and the last rendered time goes back to -1, as in a
        // fresh renderer.
        mHasRenderedEndOfStream = false;
        mLastRenderedPresentationTimeUs = -1L;
    }

    /**
     * Frees the output's resources.
     */
    public void release() {
        // AudioRenderer's configure moves the renderer from this state back to idle.
        setUnconfigured();
    }

    /**
     * Sets the output gain (audio only).
     */
    public void setVolume(final float volumeGain) {
    }

    /**
     * Sets the playback speed of the output.
     */
    public void setPlaybackSpeed(final float playbackSpeed) {
    }

    /**
     * @return the time source this output offers the media clock, or null when it offers none
     */
    @Nullable
    public TimeSource getTimeSource() {
        // The base class offers no time source; AudioRenderer returns its played-frame clock.
        return null;
    }

    /**
     * Subclasses may override this to set the flag lazily, as AudioRenderer does once its track
     * has played out.
     */
    public boolean hasRenderedEndOfStream() {
        return mHasRenderedEndOfStream;
    }

    protected void setRenderedEndOfStream() {
        // Stays true until flush clears it.
        mHasRenderedEndOfStream = true;
    }

    public long getLastRenderedPresentationTimeUs() {
        // -1 until a buffer is rendered, and again after each flush.
        return mLastRenderedPresentationTimeUs;
    }

    protected void setLastRenderedPresentationTimeUs(final long presentationTimeUs) {
        mLastRenderedPresentationTimeUs = presentationTimeUs;
    }

    /**
     * @return true when the buffer is the decoder's end-of-stream marker
     */
    protected static boolean isEndOfStream(@Nonnull final MediaCodec.BufferInfo bufferInfo) {
        // Only one bit is tested, so an end-of-stream buffer that also carries other flags still
        // counts.
        return (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }
}
