package com.amazon.avod.media.playback.pipeline;

import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.drm.DrmCryptoSession;
import com.amazon.avod.media.playback.android.AndroidVideoSurface;
import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.avsync.TimeSource;
import com.amazon.avod.media.playback.render.AudioOutputSettings;
import com.amazon.avod.media.playback.render.MediaRenderer;
import com.amazon.avod.media.playback.render.RendererResult;
import com.amazon.avod.media.playback.render.VideoRenderer;
import com.amazon.avod.media.playback.source.MediaSource;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.renderer.shared.SampleMetadata;
import com.amazon.avod.upscaler.ReportingCapableUpscaler;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The decode pipeline of one track: samples are read from a {@link MediaSource}, decoded by an
 * Android {@link MediaCodec} and handed to a {@link MediaRenderer} (an AudioTrack for audio, the
 * output surface for video), which keeps them in step with the {@link MediaClock}.
 *
 * The subclasses differ in how the decoder's buffers are obtained: {@link SyncMediaPipeline}
 * polls the decoder from the renderer's FEED and DRAIN tasks; {@link AsyncMediaPipeline} is
 * driven by the decoder's callbacks.
 *
 * State: unconfigured until {@link #configure}, idle until {@link #start}, running until
 * {@link #stop}; {@link #release} returns it to unconfigured.
 */
public abstract class MediaPipeline extends MediaPipelineStateManager {

    /**
     * The pipeline plays forward only (playback speeds are always positive), so the video
     * renderer never runs in reverse trick play.
     */
    private static final boolean REVERSE_TRICK_PLAY_ENABLED = false;

    /**
     * Most output buffers taken from the decoder in one drain.
     */
    private static final int MAX_OUTPUT_BUFFERS_PER_DRAIN = 8;

    /**
     * Configuring a decoder that takes longer than this is logged.
     */
    private static final long CONFIGURE_LOGGING_THRESHOLD_MS = 200L;

    protected final MediaSource mMediaSource;
    protected final MediaSystemSharedContext mMediaSystemSharedContext;
    protected final MediaClock mMediaClock;
    protected final MediaPipelineContext mMediaPipelineContext;
    protected final AndroidVideoSurface mVideoSurface;
    private final boolean mIsAudioPipeline;
    protected final VideoConfig mVideoConfig;
    /**
     * When non-null on the video pipeline this id switches the decoder to tunneled playback; it is
     * also passed to the renderer each time the output format is applied.
     */
    @Nullable protected final Integer mAudioSessionId;
    protected final MediaCodecDeviceCapabilityDetector mCapabilityDetector;
    protected final ZoomCalculator mZoomCalculator;

    /**
     * Guards the decoder, the renderer and the buffers held between calls.
     */
    protected final Object mPipelineLock = new Object();
    /**
     * Times each configure call; its tag is set in the constructor so logs tell the audio and
     * video pipelines apart.
     */
    private final ConditionalLoggingTimer mConfigureTimer = ConditionalLoggingTimer.create();

    /**
     * Assigned only after the decoder has been configured and started, and set back to null by
     * releaseCodec, so a non-null value means a started decoder.
     */
    @Nullable protected MediaCodec mCodec;
    /**
     * Set in createDecoder before configuration so configure's error messages can name the
     * decoder; releaseCodec leaves it in place, so getCodecInfo still reports the last decoder.
     */
    @Nullable private String mCodecName;
    /**
     * Created on the first configure and kept across decoder rebuilds after a surface loss; only
     * release() drops it, so the next configure builds a fresh one.
     */
    @Nullable protected MediaRenderer mRenderer;
    @Nullable private MediaFormat mInputFormat;
    /**
     * Last format reported by the decoder, kept so recreateRenderer can configure a new output
     * without waiting for another format change.
     */
    @Nullable private MediaFormat mOutputFormat;
    /**
     * Kept even when it cannot be applied yet, so the next configure draws on the newest surface.
     */
    @Nullable private Surface mOutputSurface;
    @Nullable private DrmCryptoSession mDrmCryptoSession;
    @Nullable private ReportingCapableUpscaler mUpscaler;

    /**
     * An input buffer taken from the decoder that has not been filled yet, or -1.
     */
    private int mHeldInputBufferIndex = -1;

    /**
     * A decoded buffer the renderer has delayed, or -1.
     */
    private int mPendingOutputBufferIndex = -1;
    /**
     * A copy, because drainFromDecoder creates a new BufferInfo on each call while the delayed
     * buffer must survive until a later drain.
     */
    private final MediaCodec.BufferInfo mPendingOutputBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Once the end-of-stream flag is queued no more input is fed; only flush, release or a new
     * decoder clear it.
     */
    private boolean mIsInputEndOfStreamQueued = false;

    /**
     * Presentation time of the first sample queued to the decoder since the last flush, or -1.
     */
    private long mFirstQueuedPresentationTimeUs = -1L;

    /**
     * Presentation times of samples queued to the decoder and not yet rendered.
     */
    private final NavigableSet<Long> mQueuedPresentationTimesUs = new TreeSet<>();

    /**
     * Volatile because getLastDecodedSampleBitrate reads it without the lock; stays 0 until a
     * sample reports a positive bitrate.
     */
    private volatile int mLastDecodedSampleBitrate = 0;
    /**
     * Volume, speed and HDR status are cached so a renderer created later by configure starts with
     * the values already set.
     */
    private float mVolumeGain = 1.0f;
    private float mPlaybackSpeed = 1.0f;
    private boolean mHdrStatus = false;
    /**
     * Null until a frame is first matched in the aspect ratio map; flush does not reset it, so the
     * same ratio is not applied again.
     */
    @Nullable private Double mCurrentAspectRatio;

    /**
     * An error raised off the renderer's threads, kept for {@link #checkPipelineError()}.
     */
    @Nullable private volatile PlaybackException mStashedPipelineError;

    protected MediaPipeline(@Nonnull final MediaSource mediaSource,
            @Nonnull final MediaSystemSharedContext mediaSystemSharedContext,
            @Nonnull final MediaClock mediaClock,
            @Nonnull final MediaPipelineContext mediaPipelineContext,
            @Nonnull final AndroidVideoSurface videoSurface,
            final boolean isAudioPipeline,
            @Nonnull final VideoConfig videoConfig,
            @Nullable final Integer audioSessionId,
            @Nonnull final MediaCodecDeviceCapabilityDetector capabilityDetector,
            @Nonnull final ZoomCalculator zoomCalculator) {
        // Every collaborator except the audio session id is required; a null one fails here, not
        // during playback.
        mMediaSource = Preconditions.checkNotNull(mediaSource, "mediaSource");
        mMediaSystemSharedContext = Preconditions.checkNotNull(mediaSystemSharedContext, "mediaSystemSharedContext");
        mMediaClock = Preconditions.checkNotNull(mediaClock, "mediaClock");
        mMediaPipelineContext = Preconditions.checkNotNull(mediaPipelineContext, "mediaPipelineContext");
        mVideoSurface = Preconditions.checkNotNull(videoSurface, "videoSurface");
        mIsAudioPipeline = isAudioPipeline;
        mVideoConfig = Preconditions.checkNotNull(videoConfig, "videoConfig");
        mAudioSessionId = audioSessionId;
        mCapabilityDetector = Preconditions.checkNotNull(capabilityDetector, "capabilityDetector");
        mZoomCalculator = Preconditions.checkNotNull(zoomCalculator, "zoomCalculator");
        mConfigureTimer.setTag(isAudioPipeline ? "audio" : "video");
    }

    /**
     * @return true for the pipeline of the audio track
     */
    public boolean isAudioPipeline() {
        return mIsAudioPipeline;
    }

    /**
     * @return true when the decoder drives the pipeline through callbacks
     */
    public abstract boolean isAsynchronous();

    /**
     * Runs one FEED or DRAIN step of the pipeline.
     */
    public abstract void executePipelineTask(@Nonnull PipelineTaskType pipelineTaskType)
            throws PlaybackException;

    /**
     * Called before the decoder is configured (e.g. to set its callback).
     */
    protected void onBeforeCodecConfigure(@Nonnull final MediaCodec codec) {
    }

    /**
     * Called once the decoder has been flushed.
     */
    protected void onCodecFlushed(@Nonnull final MediaCodec codec) {
    }

    /**
     * Called before the decoder is released.
     */
    protected void onBeforeCodecRelease(@Nonnull final MediaCodec codec) {
    }

    /**
     * Creates and starts the decoder for the given format. Does nothing unless the pipeline is
     * unconfigured, so a resume after a pause keeps the running decoder.
     *
     * @param format the track's input format
     * @param surface the output surface (video only)
     * @param drmCryptoSession the session that decrypts the samples, or null for clear content
     * @param upscaler the upscaler that draws the video frames, or null to draw on the surface
     */
    public void configure(@Nonnull final MediaFormat format, @Nullable final Surface surface,
            @Nullable final DrmCryptoSession drmCryptoSession, @Nullable final ReportingCapableUpscaler upscaler)
            throws PlaybackException {
        Preconditions.checkNotNull(format, "format");
        synchronized (mPipelineLock) {
            // A configured pipeline keeps its decoder, so a second configure returns without
            // touching the formats, surface or upscaler.
            if (!canConfigure()) {
                return;
            }
            mConfigureTimer.start();
            mInputFormat = format;
            // The audio pipeline never draws, so any surface and upscaler passed for it are
            // dropped.
            mOutputSurface = mIsAudioPipeline ? null : surface;
            mDrmCryptoSession = drmCryptoSession;
            mUpscaler = mIsAudioPipeline ? null : upscaler;

            final String mimeType = format.getString(MediaFormat.KEY_MIME);
            // The renderer is built only when absent and is reused by later configures, keeping
            // what it has counted; the cached volume, speed and HDR status are pushed into a new
            // one.
            if (mRenderer == null) {
                mRenderer = MediaRendererFactory.getInstance().newMediaRenderer(mimeType, mMediaSystemSharedContext,
                        mMediaPipelineContext, mCapabilityDetector, REVERSE_TRICK_PLAY_ENABLED,
                        !AudioOutputSettings.getInstance().isOpticalOutputEnabled());
                mRenderer.setVolume(mVolumeGain);
                mRenderer.setPlaybackSpeed(mPlaybackSpeed);
                if (mRenderer instanceof VideoRenderer) {
                    ((VideoRenderer) mRenderer).setHdrStatus(mHdrStatus);
                }
            }
            // Set on every configure, not just at creation, because a rebuilt decoder may come
            // with a different upscaler or none.
            if (mRenderer instanceof VideoRenderer) {
                ((VideoRenderer) mRenderer).setUpscaler(mUpscaler);
            }
            // The renderer sees the format before the tunneling keys are added below; those keys
            // are written into the caller's format object itself.
            mRenderer.prepareInputFormat(format);
            if (!mIsAudioPipeline && mAudioSessionId != null) {
                format.setFeatureEnabled(android.media.MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback, true);
                format.setInteger(MediaFormat.KEY_AUDIO_SESSION_ID, mAudioSessionId);
            }

            // Clear content passes no MediaCrypto, which also keeps createDecoder from asking for
            // a secure decoder.
            final MediaCrypto mediaCrypto = drmCryptoSession != null ? drmCryptoSession.getMediaCrypto() : null;
            final MediaCodec codec;
            try {
                // Both a missing decoder and a format the platform rejects are reported as
                // RENDERER_INITIALIZE_FAILED.
                codec = createDecoder(format, mimeType, mediaCrypto);
            } catch (final IOException | IllegalArgumentException e) {
                throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                        String.format("No decoder for %s", mimeType), e);
            }
            try {
                // The hook runs before codec.configure because MediaCodec only accepts an
                // asynchronous callback before configuration.
                onBeforeCodecConfigure(codec);
                // With an upscaler the frames are decoded to memory and drawn by the upscaler.
                final Surface outputSurface = (mIsAudioPipeline || mUpscaler != null) ? null : mOutputSurface;
                // Flags 0 configure a decoder, not an encoder.
                codec.configure(format, outputSurface, mediaCrypto, 0);
                if (!mIsAudioPipeline && mAudioSessionId != null) {
                    // Tunneled video renders in hardware: the first frame is known from here.
                    codec.setOnFrameRenderedListener(
                            (renderedCodec, presentationTimeUs, nanoTime) -> mMediaPipelineContext.notifyFirstFrameRendered(),
                            null);
                }
                codec.start();
            } catch (final IllegalArgumentException e) {
                // The created decoder is released on failure so it does not leak; mCodec is still
                // unset and the state stays unconfigured, though the renderer and the stored
                // formats have already been updated.
                codec.release();
                throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_CONFIGURE_WITH_INVALID_SURFACE,
                        String.format("Decoder %s rejected its configuration", mCodecName), e);
            } catch (final IllegalStateException e) {
                codec.release();
                throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED_CODEC_CONFIG,
                        String.format("Decoder %s could not be configured", mCodecName), e);
            }
            mCodec = codec;
            // Indices and times kept for a previous decoder mean nothing to the new one, so they
            // are cleared before it is used.
            resetBufferState();
            // The pipeline stays idle until start() is called; configure never begins rendering.
            setIdle();
            // The elapsed time is logged only when it passes CONFIGURE_LOGGING_THRESHOLD_MS.
            mConfigureTimer.stop("MediaPipeline.configure", CONFIGURE_LOGGING_THRESHOLD_MS);
            PlayerDLog.logf("MediaPipeline %s configured decoder %s (%s, %s)", getTrackName(), mCodecName, mimeType,
                    isAsynchronous() ? "async" : "sync");
        }
    }

    @Nonnull
    private MediaCodec createDecoder(@Nonnull final MediaFormat format, @Nonnull final String mimeType,
            @Nullable final MediaCrypto mediaCrypto) throws IOException {
        // Asks the platform for a decoder that supports this exact format; the result may be null.
        String codecName = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format);
        // When the crypto session requires a secure decoder for this MIME type, the ".secure"
        // variant is requested, e.g. "foo.decoder" becomes "foo.decoder.secure"; a name already
        // ending that way is left alone.
        if (codecName != null && mediaCrypto != null && mediaCrypto.requiresSecureDecoderComponent(mimeType)
                && !codecName.endsWith(".secure")) {
            codecName = codecName + ".secure";
        }
        // Without a matching name the platform's default decoder for the MIME type is created
        // instead.
        final MediaCodec codec = codecName != null ? MediaCodec.createByCodecName(codecName)
                : MediaCodec.createDecoderByType(mimeType);
        // The name is read back from the created decoder, so it reflects what the platform
        // actually returned.
        mCodecName = codec.getName();
        return codec;
    }

    /**
     * Starts rendering.
     */
    public void start() throws PlaybackException {
        synchronized (mPipelineLock) {
            // Starting before configure only logs a warning; no exception reaches the caller.
            if (!canStart()) {
                PlayerDLog.warnf("MediaPipeline %s not started: not configured", getTrackName());
                return;
            }
            if (mRenderer != null) {
                mRenderer.start();
            }
            setRunning();
        }
    }

    /**
     * Stops rendering; the decoder and what it holds are kept.
     */
    public void stop() {
        synchronized (mPipelineLock) {
            // A pipeline that is not running is left as it is, so stop can be called repeatedly.
            if (!canStop()) {
                return;
            }
            if (mRenderer != null) {
                mRenderer.stop();
            }
            setIdle();
        }
    }

    /**
     * Drops every sample and frame the decoder and the renderer hold.
     */
    public void flush() throws PlaybackException {
        synchronized (mPipelineLock) {
            if (!canFlush()) {
                return;
            }
            final MediaCodec codec = mCodec;
            if (codec != null) {
                try {
                    // The decoder is flushed before the renderer so that no buffer it still owns
                    // is rendered after the renderer has been cleared.
                    codec.flush();
                    onCodecFlushed(codec);
                } catch (final IllegalStateException e) {
                    throw new PlaybackException(PlaybackException.PlaybackError.UNEXPECTED_RENDERER_STATE,
                            String.format("Decoder %s could not be flushed", mCodecName), e);
                }
            }
            if (mRenderer != null) {
                mRenderer.flush();
            }
            // A flush returns every buffer to the decoder, so the held input index, the delayed
            // output index and the queued times all become stale.
            resetBufferState();
        }
    }

    /**
     * Releases the decoder and the renderer.
     */
    public void release() {
        synchronized (mPipelineLock) {
            // A running pipeline is stopped first so the renderer is not released while it plays.
            if (!canRelease()) {
                stop();
            }
            releaseCodec();
            if (mRenderer != null) {
                mRenderer.release();
                // Nulling the renderer means the next configure builds a new one from scratch.
                mRenderer = null;
            }
            setUnconfigured();
        }
    }

    private void releaseCodec() {
        final MediaCodec codec = mCodec;
        // The field is cleared before the decoder is stopped, so nothing under the lock sees a
        // decoder that is being torn down.
        mCodec = null;
        if (codec != null) {
            onBeforeCodecRelease(codec);
            try {
                // A stop failure is only logged so that release still runs and the decoder is not
                // leaked.
                codec.stop();
            } catch (final IllegalStateException e) {
                PlayerDLog.warnf("MediaPipeline %s: decoder stop failed: %s", getTrackName(), e);
            }
            codec.release();
        }
        // After the decoder is gone none of its buffer indices can be used.
        resetBufferState();
    }

    private void resetBufferState() {
        mHeldInputBufferIndex = -1;
        mPendingOutputBufferIndex = -1;
        mIsInputEndOfStreamQueued = false;
        mFirstQueuedPresentationTimeUs = -1L;
        mQueuedPresentationTimesUs.clear();
    }

    /**
     * Switches the decoder's output to the given surface; before configuration the surface is
     * only kept.
     */
    public void setOutputSurface(@Nonnull final Surface surface) throws PlaybackException {
        Preconditions.checkNotNull(surface, "surface");
        synchronized (mPipelineLock) {
            mOutputSurface = surface;
            // The surface is switched only on a configured video decoder that draws directly; with
            // an upscaler the decoder writes to memory, so there is no surface to switch.
            if (!canSetOutputSurface() || mCodec == null || mIsAudioPipeline || mUpscaler != null) {
                return;
            }
            try {
                mCodec.setOutputSurface(surface);
            } catch (final IllegalArgumentException | IllegalStateException e) {
                throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_VIDEO_SURFACE_SWITCH_FAILED,
                        "Decoder output surface switch failed", e);
            }
        }
    }

    /**
     * The output surface is gone: the decoder that drew on it is released; the renderer keeps its
     * counters for when a surface returns.
     */
    public void notifySurfaceDestroyed() {
        synchronized (mPipelineLock) {
            PlayerDLog.logf("MediaPipeline %s: surface destroyed, releasing decoder", getTrackName());
            // A running pipeline is stopped before its decoder goes, while the renderer is kept
            // for when the surface returns.
            if (canStop()) {
                stop();
            }
            releaseCodec();
            mOutputSurface = null;
            // Unconfigured state lets the next configure build a new decoder.
            setUnconfigured();
        }
    }

    /**
     * A surface is back: the decoder is built again on it.
     */
    public void notifySurfaceRecreated(@Nonnull final MediaFormat format, @Nonnull final Surface surface,
            @Nullable final DrmCryptoSession drmCryptoSession, @Nullable final ReportingCapableUpscaler upscaler)
            throws PlaybackException {
        synchronized (mPipelineLock) {
            PlayerDLog.logf("MediaPipeline %s: surface recreated, configuring decoder", getTrackName());
            // configure does nothing on a configured pipeline, so an existing decoder is stopped
            // and released first to make it rebuild on the new surface.
            if (!canConfigure()) {
                if (canStop()) {
                    stop();
                }
                releaseCodec();
                setUnconfigured();
            }
            if (mRenderer != null) {
                // Frames the renderer still holds came from the old decoder and are dropped before
                // the new one starts.
                mRenderer.flush();
            }
            configure(format, surface, drmCryptoSession, upscaler);
        }
    }

    /**
     * Builds the renderer's output again for the current format (e.g. a new AudioTrack after the
     * audio output changed).
     */
    public void recreateRenderer() throws PlaybackException {
        synchronized (mPipelineLock) {
            // Nothing happens until the decoder has reported an output format at least once.
            if (mRenderer != null && mOutputFormat != null) {
                PlayerDLog.logf("MediaPipeline %s: recreating renderer", getTrackName());
                mRenderer.configure(mOutputFormat, mAudioSessionId);
            }
        }
    }

    //
    // Feeding and draining, shared by both modes. Callers hold mPipelineLock.
    //

    /**
     * Fills the given input buffer with the next sample, or with the end of stream.
     *
     * @return false when there was nothing to queue and the buffer is still held
     */
    protected boolean feedInputBuffer(@Nonnull final MediaCodec codec, final int inputBufferIndex)
            throws PlaybackException {
        // After end of stream the buffer is not filled and stays held, so the decoder receives no
        // sample after the flag.
        if (mIsInputEndOfStreamQueued) {
            return false;
        }
        if (!mMediaSource.hasNext()) {
            // With no sample ready, the buffer gets an empty end-of-stream entry only if the
            // source has reached its end; otherwise it stays held until data arrives.
            if (mMediaSource.hasReadEndOfStream()) {
                codec.queueInputBuffer(inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                mIsInputEndOfStreamQueued = true;
                PlayerDLog.logf("MediaPipeline %s queued end of stream", getTrackName());
                return true;
            }
            return false;
        }
        final ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
        // A null buffer is treated like no data: the index stays held and is tried again on the
        // next feed.
        if (inputBuffer == null) {
            return false;
        }
        final SampleMetadata sampleMetadata = mMediaSource.readSampleData(inputBuffer);
        // The source writes the sample into the buffer, and flip sets the limit to the written
        // bytes and the position back to 0.
        inputBuffer.flip();
        final long presentationTimeUs = sampleMetadata.getPresentationTimeUs();
        // The source marks codec headers with the decoder's codec-config flag.
        final int flags = sampleMetadata.getFlags();
        // Without a DRM session, or when the session returns no crypto info, the sample is queued
        // as plain data.
        MediaCodec.CryptoInfo cryptoInfo = null;
        if (mDrmCryptoSession != null) {
            try {
                cryptoInfo = mDrmCryptoSession.decryptSample(inputBuffer, sampleMetadata);
            } catch (final DrmLicensingException e) {
                throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE,
                        "Sample decryption setup failed", e, presentationTimeUs);
            }
        }
        try {
            if (cryptoInfo != null) {
                codec.queueSecureInputBuffer(inputBufferIndex, 0, cryptoInfo, presentationTimeUs, flags);
            } else {
                codec.queueInputBuffer(inputBufferIndex, 0, sampleMetadata.getSize(), presentationTimeUs, flags);
            }
        } catch (final MediaCodec.CryptoException e) {
            throw new PlaybackException(toDecryptionError(e.getErrorCode()),
                    String.format("Decryption failed: %s", e.getMessage()), e, presentationTimeUs);
        }
        // The source moves past the sample only after the decoder accepted it, so a sample that
        // fails decryption is not skipped.
        mMediaSource.advance();
        if (sampleMetadata.getSampleBitrate() > 0) {
            mLastDecodedSampleBitrate = sampleMetadata.getSampleBitrate();
        }
        // Only the first sample after a flush or new decoder is recorded; later samples leave this
        // time unchanged.
        if (mFirstQueuedPresentationTimeUs < 0) {
            mFirstQueuedPresentationTimeUs = presentationTimeUs;
        }
        // The set removes duplicates, so two samples with one timestamp are tracked as a single
        // entry.
        mQueuedPresentationTimesUs.add(presentationTimeUs);
        return true;
    }

    @Nonnull
    private static PlaybackException.PlaybackError toDecryptionError(final int cryptoErrorCode) {
        // Unknown crypto codes fall back to the generic decryption failure.
        switch (cryptoErrorCode) {
            case MediaCodec.CryptoException.ERROR_NO_KEY:
                return PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_MISSING_KEY;
            case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
                return PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_EXPIRED_KEY;
            case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
                return PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_INSUFFICIENT_OUTPUT_PROTECTION;
            case MediaCodec.CryptoException.ERROR_UNSUPPORTED_OPERATION:
                return PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE_UNSUPPORTED_OPERATION;
            default:
                return PlaybackException.PlaybackError.RENDERER_DECRYPTION_FAILURE;
        }
    }

    /**
     * Fills held and newly dequeued input buffers while there are samples (sync mode).
     */
    protected void feedFromDecoder(@Nonnull final MediaCodec codec) throws PlaybackException {
        while (true) {
            // A buffer held from an earlier call is filled before a new one is taken, so no input
            // buffer is lost.
            int inputBufferIndex = mHeldInputBufferIndex;
            if (inputBufferIndex < 0) {
                // A timeout of 0 does not block; a negative result means the decoder has no free
                // buffer now.
                inputBufferIndex = codec.dequeueInputBuffer(0L);
                if (inputBufferIndex < 0) {
                    return;
                }
            }
            // When nothing could be queued the index is kept for the next FEED and the loop ends;
            // otherwise it keeps feeding until buffers or samples run out.
            if (!feedInputBuffer(codec, inputBufferIndex)) {
                mHeldInputBufferIndex = inputBufferIndex;
                return;
            }
            mHeldInputBufferIndex = -1;
        }
    }

    /**
     * Offers the delayed buffer, then newly decoded buffers, to the renderer (sync mode).
     */
    protected void drainFromDecoder(@Nonnull final MediaCodec codec) throws PlaybackException {
        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Delivering a new buffer takes two iterations, one to dequeue it and one to render it, so
        // a call with nothing delayed delivers at most 4 buffers: iterations 0, 2, 4 and 6 dequeue
        // and 1, 3, 5 and 7 render.
        for (int i = 0; i < MAX_OUTPUT_BUFFERS_PER_DRAIN; i++) {
            if (mPendingOutputBufferIndex >= 0) {
                // Frames must reach the renderer in order, so while the delayed buffer is refused
                // nothing new is dequeued.
                if (!renderOutputBuffer(codec, mPendingOutputBufferIndex, mPendingOutputBufferInfo)) {
                    return;
                }
                mPendingOutputBufferIndex = -1;
                continue;
            }
            final int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0L);
            // The renderer is reconfigured for the new format before any buffer in that format is
            // rendered.
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onOutputFormatChanged(codec.getOutputFormat());
            } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                onDecoderStarved();
                return;
            } else if (outputBufferIndex >= 0) {
                mPendingOutputBufferIndex = outputBufferIndex;
                mPendingOutputBufferInfo.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs,
                        bufferInfo.flags);
            }
        }
    }

    /**
     * Hands a decoded buffer to the renderer.
     *
     * @return false when the renderer delayed it and the buffer is still held
     */
    protected boolean renderOutputBuffer(@Nonnull final MediaCodec codec, final int outputBufferIndex,
            @Nonnull final MediaCodec.BufferInfo bufferInfo) throws PlaybackException {
        final MediaRenderer renderer = mRenderer;
        // With no renderer the buffer stays held instead of being lost.
        if (renderer == null) {
            return false;
        }
        final RendererResult result = renderer.render(codec, outputBufferIndex, bufferInfo, mMediaClock);
        if (result == RendererResult.DELAY) {
            return false;
        }
        // Every queued time up to and including this frame is dropped, which also covers frames
        // the decoder discarded: queued {0, 33, 66, 100} and rendering 66 leaves {100}.
        mQueuedPresentationTimesUs.headSet(bufferInfo.presentationTimeUs, true).clear();
        // Only frames actually shown update the aspect ratio; audio and frames the renderer
        // dropped are skipped.
        if (result == RendererResult.RENDER && !mIsAudioPipeline) {
            updateAspectRatio(bufferInfo.presentationTimeUs);
        }
        return true;
    }

    /**
     * The decoder reported its output format: the renderer is configured for it.
     */
    protected void onOutputFormatChanged(@Nonnull final MediaFormat outputFormat) throws PlaybackException {
        // Stored before the renderer is configured so recreateRenderer can reuse it.
        mOutputFormat = outputFormat;
        PlayerDLog.logf("MediaPipeline %s output format: %s", getTrackName(), outputFormat);
        if (mRenderer != null) {
            mRenderer.configure(outputFormat, mAudioSessionId);
        }
    }

    /**
     * The video decoder has nothing to show and no sample to decode: audio is stalled so the
     * clock waits for video.
     */
    protected void onDecoderStarved() {
        // Only a running video pipeline whose source is empty but not yet at its end stalls audio;
        // at end of stream playback is left to finish.
        if (!mIsAudioPipeline && isRunning() && !mMediaSource.hasNext() && !mMediaSource.hasReadEndOfStream()) {
            mMediaPipelineContext.stallAudioPipeline();
        }
    }

    /**
     * Applies the picture aspect ratio in force at the frame's time, for content whose periods
     * differ in aspect ratio.
     */
    private void updateAspectRatio(final long presentationTimeUs) {
        final NavigableMap<Long, Double> aspectRatioMap = mVideoConfig.getAspectRatioMap();
        if (aspectRatioMap == null) {
            return;
        }
        // The map is keyed in nanoseconds, so the frame time is converted first, and floorEntry
        // picks the last change at or before it: keys 0 and 600000000000 ns with a frame at
        // 700000000 us give the entry at 600000000000.
        final Map.Entry<Long, Double> entry = aspectRatioMap.floorEntry(TimeUnit.MICROSECONDS.toNanos(presentationTimeUs));
        if (entry == null || entry.getValue().equals(mCurrentAspectRatio)) {
            return;
        }
        // The new ratio is recorded before it is applied, so a change that fails is not retried on
        // every frame.
        mCurrentAspectRatio = entry.getValue();
        try {
            mZoomCalculator.changePictureAspectRatio(entry.getValue());
            final PlaybackZoomLevel zoomLevel = mZoomCalculator.getCurrentZoomLevel();
            // The video region is changed only when a zoom level other than NO_ZOOM is in force.
            if (zoomLevel != PlaybackZoomLevel.NO_ZOOM) {
                mVideoSurface.setVideoRegion(mZoomCalculator.getVideoRegion(zoomLevel));
            }
            PlayerDLog.logf("MediaPipeline: picture aspect ratio %s from %s us", entry.getValue(), presentationTimeUs);
        } catch (final IllegalStateException | IllegalArgumentException e) {
            PlayerDLog.warnf("MediaPipeline: aspect ratio %s not applied: %s", entry.getValue(), e);
        }
    }

    //
    // Queries and settings.
    //

    /**
     * @return the presentation time playback continues from: the first frame not yet rendered
     */
    public long getNextBufferedPresentationTimeUs() {
        synchronized (mPipelineLock) {
            // A delayed buffer was decoded but not shown, so it is the next frame.
            if (mPendingOutputBufferIndex >= 0) {
                return mPendingOutputBufferInfo.presentationTimeUs;
            }
            final long lastRenderedUs = mRenderer != null ? mRenderer.getLastRenderedPresentationTimeUs() : -1L;
            // Nothing rendered yet but samples queued means playback continues from the first
            // queued sample.
            if (lastRenderedUs < 0 && mFirstQueuedPresentationTimeUs >= 0) {
                return mFirstQueuedPresentationTimeUs;
            }
            // higher is strictly greater, so the frame already shown is never returned: last
            // rendered 66 with queued {100, 133} gives 100.
            final Long nextQueuedUs = lastRenderedUs >= 0 ? mQueuedPresentationTimesUs.higher(lastRenderedUs) : null;
            if (nextQueuedUs != null) {
                return nextQueuedUs;
            }
            // With nothing queued after the last rendered frame, the source's next sample is the
            // next time.
            if (mMediaSource.hasNext()) {
                return mMediaSource.getSampleTimeUs();
            }
            // With no further data it falls back to the last rendered time, or 0 if nothing has
            // been rendered.
            return Math.max(lastRenderedUs, 0L);
        }
    }

    /**
     * @return the time source of the audio output for the media clock, or null (video)
     */
    @Nullable
    public TimeSource getTimeSource() {
        synchronized (mPipelineLock) {
            return mRenderer != null ? mRenderer.getTimeSource() : null;
        }
    }

    public boolean hasRenderedEndOfStream() {
        // The renderer is read once into a local because this runs without the lock and a
        // concurrent release can set the field to null between the check and the call.
        final MediaRenderer renderer = mRenderer;
        return renderer != null && renderer.hasRenderedEndOfStream();
    }

    public int getLastDecodedSampleBitrate() {
        // Read without the lock; the field is volatile.
        return mLastDecodedSampleBitrate;
    }

    public double getLastFpsSample() {
        // Audio renderers have no frame counts, so the audio pipeline reports 0 here and in the
        // two getters below.
        final MediaRenderer renderer = mRenderer;
        return renderer instanceof VideoRenderer ? ((VideoRenderer) renderer).getLastFpsSample() : 0.0;
    }

    public int getTotalDroppedFrames() {
        final MediaRenderer renderer = mRenderer;
        return renderer instanceof VideoRenderer ? ((VideoRenderer) renderer).getTotalDroppedFrames() : 0;
    }

    public int getTotalSkippedFrames() {
        final MediaRenderer renderer = mRenderer;
        return renderer instanceof VideoRenderer ? ((VideoRenderer) renderer).getTotalSkippedFrames() : 0;
    }

    public void setVolume(final float volumeGain) {
        synchronized (mPipelineLock) {
            // The value is kept even without a renderer so the next one created is given it.
            mVolumeGain = volumeGain;
            if (mRenderer != null) {
                mRenderer.setVolume(volumeGain);
            }
        }
    }

    public void setPlaybackSpeed(final float playbackSpeed) {
        synchronized (mPipelineLock) {
            // Kept for a renderer created later, like the volume.
            mPlaybackSpeed = playbackSpeed;
            if (mRenderer != null) {
                mRenderer.setPlaybackSpeed(playbackSpeed);
            }
        }
    }

    public void setHdrStatus(final boolean hdrStatus) {
        synchronized (mPipelineLock) {
            // Kept for a renderer created later; only a video renderer takes HDR status.
            mHdrStatus = hdrStatus;
            if (mRenderer instanceof VideoRenderer) {
                ((VideoRenderer) mRenderer).setHdrStatus(hdrStatus);
            }
        }
    }

    /**
     * @return the decoder's details for diagnostics
     */
    @Nonnull
    public JSONObject getCodecInfo() {
        final JSONObject info = new JSONObject();
        synchronized (mPipelineLock) {
            try {
                info.put("track", getTrackName());
                // The decoder name survives releaseCodec, so after a release this still shows the
                // last decoder used.
                info.put("codec", mCodecName == null ? "none" : mCodecName);
                info.put("mime", mInputFormat == null ? "none" : mInputFormat.getString(MediaFormat.KEY_MIME));
                info.put("mode", isAsynchronous() ? "ASYNC" : "SYNC");
                info.put("tunneled", mAudioSessionId != null);
                info.put("secure", mDrmCryptoSession != null);
                info.put("upscaled", mUpscaler != null);
                // The state comes from the state manager's checks, with anything neither running
                // nor idle reported as unconfigured.
                info.put("state", isRunning() ? "RUNNING" : isIdle() ? "IDLE" : "UNCONFIGURED");
                if (mOutputFormat != null) {
                    info.put("outputFormat", mOutputFormat.toString());
                }
            } catch (final JSONException e) {
                // On a JSON error the object is returned with whatever fields were added before
                // it.
                PlayerDLog.warnf("Unable to format JSON at MediaPipeline.getCodecInfo");
            }
        }
        return info;
    }

    //
    // Errors raised off the renderer's threads (async mode).
    //

    protected void stashPipelineError(@Nonnull final PlaybackException error) {
        PlayerDLog.errorf("MediaPipeline %s error: %s", getTrackName(), error);
        // Only the first error is kept; later ones are logged but do not replace it.
        if (mStashedPipelineError == null) {
            mStashedPipelineError = error;
        }
    }

    /**
     * Throws the error kept from the decoder's callbacks, if any; it stays kept until cleared.
     */
    public void checkPipelineError() throws PlaybackException {
        // The same error is thrown on every call until clearStashedPipelineError removes it.
        final PlaybackException error = mStashedPipelineError;
        if (error != null) {
            throw error;
        }
    }

    public void clearStashedPipelineError() {
        mStashedPipelineError = null;
    }

    @Nonnull
    protected String getTrackName() {
        // Used as the tag in every log line and in getCodecInfo.
        return mIsAudioPipeline ? "audio" : "video";
    }
}
