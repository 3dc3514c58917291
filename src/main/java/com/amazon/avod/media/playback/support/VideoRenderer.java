package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.InvalidRendererTimestampException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.RendererLoopingMode;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.qahooks.PlaybackQAEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for video rendering.
 */
public interface VideoRenderer {

    /**
     * A helpful class to hold flag values for renderer status details in case of renderer reuse.
     */
    public static class RendererStatusFlags {
        /**
         * Each flag is a distinct bit (1, 2, 4, 8), so callers combine them with | and a single
         * int can carry several.
         */
        public static final int RENDERER_REUSE_NOT_SUPPORTED = 1 << 0;
        public static final int AIV_PLAY_RELEASED = 1 << 1;
        public static final int OMX_CLIENT_POWERED_DOWN = 1 << 2;
        public static final int NEW_RENDERER_INSTANCE_CREATED = 1 << 3;
        /**
         * Zero means no bit is set, which both methods below report as reused.
         */
        public static final int FLAGS_NONE = 0;

        /**
         * Precedence matters. RENDERER_REUSE_NOT_SUPPORTED wins over every other bit, and any of
         * the other three bits means not reused. For example, 3 (reuse not supported plus
         * released) gives "RendererReuseNotSupported", while 10 (released plus new instance) gives
         * "RendererNotReused". A bit not tested here is reported as reused.
         */
        public static String getReportingString(final int rendererFlag) {
            if ((rendererFlag & VideoRenderer.RendererStatusFlags.RENDERER_REUSE_NOT_SUPPORTED) != 0) {
                return RendererStatus.RENDERER_REUSE_NOT_SUPPORTED;
            } else if ((rendererFlag & VideoRenderer.RendererStatusFlags.NEW_RENDERER_INSTANCE_CREATED) != 0
                    || (rendererFlag & VideoRenderer.RendererStatusFlags.AIV_PLAY_RELEASED) != 0
                    || (rendererFlag & VideoRenderer.RendererStatusFlags.OMX_CLIENT_POWERED_DOWN) != 0) {
                return RendererStatus.RENDERER_NOT_REUSED;
            }
            return RendererStatus.RENDERER_REUSED;
        }

        /**
         * Must test the same bits in the same order as getReportingString, so that the QA event
         * and the reported string always agree for a given flag value.
         */
        public static PlaybackQAEvent getQAEvent(final int rendererFlag) {
            if ((rendererFlag & VideoRenderer.RendererStatusFlags.RENDERER_REUSE_NOT_SUPPORTED) != 0) {
                return PlaybackQAEvent.RENDERER_REUSE_NOT_SUPPORTED;
            } else if ((rendererFlag & VideoRenderer.RendererStatusFlags.NEW_RENDERER_INSTANCE_CREATED) != 0
                    || (rendererFlag & VideoRenderer.RendererStatusFlags.AIV_PLAY_RELEASED) != 0
                    || (rendererFlag & VideoRenderer.RendererStatusFlags.OMX_CLIENT_POWERED_DOWN) != 0) {
                return PlaybackQAEvent.RENDERER_NOT_REUSED;
            }
            return PlaybackQAEvent.RENDERER_REUSED;
        }
    }

    /**
     * These strings are what getReportingString returns, so renaming one changes the reported
     * value.
     */
    class RendererStatus {
        public static final String RENDERER_NOT_REUSED = "RendererNotReused";
        public static final String RENDERER_REUSED = "RendererReused";
        public static final String RENDERER_REUSE_NOT_SUPPORTED = "RendererReuseNotSupported";
    }

    /**
     * Add a performance event listener so that callers can receive and handle performance events.
     *
     * @param performanceEventListener listener.
     */
    public void addListener(@Nullable RendererPerformanceEventListener performanceEventListener);

    /**
     * Initialize the renderer with the given parameters.
     *
     * @param drmMessage DRM message
     * @param xid xid of the session
     * @param isLiveStream true if the stream is live
     * @return renderer status flags
     * @throws PlaybackException
     */
    public int initialize(String drmMessage, String xid, boolean isLiveStream) throws PlaybackException;

    /**
     * Set the decryption info for the selected DRM scheme.
     *
     * @param keyId The key identifier used to encrypt the data
     * @param securityLevel The security level to use  (PlayReady only)
     * @param header PSSH string (PlayReady only)
     * @param info Key secret info (Clearkey only)
     * @param drmScheme The DRM scheme of the data to be decrypted
     * @throws PlaybackException
     */
    public void configureDecryption(final byte[] keyId, @Nullable final byte[] securityLevel,
            @Nullable final byte[] header, @Nullable final String info,
            @Nonnull final DrmScheme drmScheme) throws PlaybackException;

    /**
     * Configures the renderer with audio and video config options.
     *
     * @param videoConfig configures the video rendering
     * @param audioConfig configures the audio rendering
     * @param zoomAllowed true to allow zoom
     * @param startPosition where in the stream to start playing
     * @param bufferTracker the buffers
     * @param streamFps the frame rate of the stream
     *
     * @return flags indicating renderer status for logging purposes.
     *
     * @throws PlaybackException
     */
    public int configureCodecs(@Nonnull final VideoConfig videoConfig,
            @Nonnull final AudioConfig audioConfig, final boolean zoomAllowed,
            @Nonnull final TimeSpan startPosition,
            @Nonnull final RendererBufferTracker bufferTracker, @Nonnull TimeSpan streamFps)
            throws PlaybackException;

    /**
     * Configures the output display with the given {@link VideoRenderingSettings}.
     *
     * @param rendererSettings the desired video rendering settings.
     * @throws PlaybackException thrown if the renderer experiences an error while configuring the
     *      output display.
     */
    public void configureOutputDisplay(@Nonnull final VideoRenderingSettings rendererSettings)
            throws PlaybackException;

    /**
     * Flush the renderer. Flushing causes the player to accept more samples.
     *
     * @throws PlaybackException
     */
    public void flush() throws PlaybackException;

    /**
     * Asks if there is room for the application to submit more samples
     *
     * @param type of sample
     * @return true if there is room for the application to submit more samples
     */
    public boolean hasSpaceForMoreSamples(SampleType type);

    /**
     * @return true if we need more samples to start playing.
     */
    public boolean needsMoreSamplesToStartPlaying();

    /**
     * @return true if we are currently waiting for more samples to resume playing.
     */
    public boolean needsMoreSamplesToContinuePlaying();

    /**
     * Checks if the player is out of buffer.
     *
     * @return True if the renderer is out of samples, false otherwise.
     */
    public boolean isOutOfSamples();

    /**
     * Clear a fatal error that has already been reported so that subsequent calls to checkRendererError
     * do not need to rethrow the error to the parent thread.
     */
    default public void clearStashedRendererError() {}

    /**
     * Checks whether the renderer has run into an error and throws it if so.
     *
     * @param wait whether to wait for resources to be released
     * @throws MediaException
     */
    public void checkRendererError(boolean wait) throws MediaException;

    /**
     * Get the time in nanoseconds of the last sample that was sent to the renderer.
     *
     * @param streamType the stream type to check on
     * @return time from last sample in nanoseconds.
     */
    public long getLastTimeStampPassedToRendererInNanos(SampleType streamType);

    /**
     * Get the next buffer that is required to increase the buffer length.
     *
     * @return the type of samples required by the renderer. Null if no data is required.
     */
    @Nullable
    SampleType getRequiredNextSampleType();

    /**
     * @return true if the streams have played to the end.
     */
    public boolean haveStreamsReachedEnd();

    /**
     * Send a sample to the Android Audio or Video Renderer.
     *
     * @param nsHolder sample to submit to the Android renderer
     * @throws PlaybackException
     */
    public void submitSample(SampleHolder nsHolder) throws PlaybackException;

    /**
     * Pause rendering of audio and video samples.
     * @throws PlaybackException
     */
    public void pause() throws PlaybackException;

    /**
     * Resume rendering of audio and video samples.
     * @throws PlaybackException
     */
    public void resume() throws PlaybackException;

    /**
     * Get the nanoseconds of the last video frame that was rendered by the renderer as a long number.
     *
     * @return nanoseconds of the last video frame rendered.
     * @throws InvalidRendererTimestampException
     */
    public long getLastRenderedTimeStampInNanos() throws InvalidRendererTimestampException;

    /**
     * Enable Hdr mode
     *
     * @param enable the hdr mode
     */
    public void setHdrStatus(boolean enable);

    /**
     * Get the bitrate of the given stream type
     *
     * @param streamType stream type to check on
     * @return the bitrate of the stream
     */
    public int getBitrate(SampleType streamType);

    /**
     * Set the playback rate
     *
     * @param playbackSpeed "1" being normal rate, "2" meaning 2x, "0.5" meaning 0.5x
     */
    public void setPlaybackSpeed(float playbackSpeed);

    /**
     * Sets the renderer's volume.
     *
     * @param volume the volume level to set the renderer to
     */
    public void setVolume(float volume);

    /**
     * Change the picture aspect ratio factor without affecting the content layout.
     *
     * @param pictureAspectRatio the target picture aspect ratio.
     */
    public void changePictureAspectRatio(double pictureAspectRatio);

    /**
     * @return The current region the video is being rendered into.
     */
    @Nonnull
    public VideoRegion getVideoRegion();

    /**
     * Sets the coordinates that the video should be rendered into.
     */
    public void setVideoRegion(@Nonnull final VideoRegion region);

    /**
     * Applies a given zoom level to rendered video.
     *
     * @param zoomLevel the zoom level to apply
     * @param immediate true to apply immediately, otherwise asynchronously
     * @throws PlaybackException if the zoom level cannot be applied
     */
    public void setZoomLevel(
            final PlaybackZoomLevel zoomLevel,
            final boolean immediate) throws PlaybackException;

    /**
     * Sets the looping mode to use.
     *
     * @param loopingMode the looping mode to use.
     */
    default public void setLoopingMode( @Nonnull final RendererLoopingMode loopingMode) {}

    /**
     * Get the performance data which is specific to the renderer layer.
     *
     * @return the data as a {@link RendererPerformanceData} record.
     */
    @Nonnull
    public RendererPerformanceData getRendererPerformanceData();

    /**
     * @return the {@link RendererCapabilities} of this renderer; none by default.
     */
    @Nonnull
    default public RendererCapabilities getRendererCapabilities() {
        // Renderers that do not override this method advertise no capabilities.
        return RendererCapabilities.NONE;
    }

    /**
     * Add a {@link RendererLifecycleReporter} to receive lifecycle events from the renderer.
     */
    public void addRendererLifecycleReporter(@Nonnull final RendererLifecycleReporter rendererLifecycleReporter);

    /**
     * Called to explicitly recreate the audio track.
     *
     * @throws PlaybackException
     */
    public void recreateAudioTrack() throws PlaybackException;

    /**
     * Called to explicitly recreate the video track.
     */
    public void recreateVideoTrack();

    /**
     * This method is to close any underlying resources being held by the renderer.
     *
     * @param preserveVideoTrack whether video track should be preserved or not.
     */
    public void dispose(boolean preserveVideoTrack);

    /**
     * Gets diagnostic information about the state of the codecs.
     *
     * @return DebugInfo
     */
    @Nonnull
    public String getRendererDiagnosticInfo();

    /**
     * Sets whether or not the renderer should render the first frame and then halt.
     * @param shouldPause True to pause upon first frame render, false to unpause.
     */
    default public void setRenderFirstFrameAndHalt(final boolean shouldPause) throws PlaybackException {}

    /**
     * Gets the debug info on the codecs used by the renderer.
     *
     * @return DebugInfo
     */
    @Nonnull
    public String getRendererDebugInfo();

    /**
     * Cancel any pending async tasks to create a surface.
     */
    public void cancelSurfaceCreation();

}
