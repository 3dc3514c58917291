/*
 * Feeds audio and video samples to a native renderer and reports how much of each is buffered.
 * Each stream goes through its own stream handler, and mPlaybackStatus reads queue sizes,
 * timestamps and bitrates from a statistics buffer that the native side fills. Calls must run in
 * order: construct, then initialize (which takes the process-wide single-owner semaphore and
 * creates the native renderer), then configureStreamHandlers, then the submit and query calls. The
 * buffering decisions compare each handler's last submitted decode time with the status object's
 * last passed timestamp. flush resets the per-seek state. dispose terminates the renderer on the
 * executor and gives up ownership.
 */
package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.InvalidRendererTimestampException;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.support.Buffer;
import com.amazon.avod.media.playback.support.RendererLifecycleReporter;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.media.playback.support.RendererPerformanceEventListener;
import com.amazon.avod.media.playback.support.VideoRenderer;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.AudioTrackAdapter;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.media.playback.util.VideoTrackAdapter;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.StreamHandlerBase;
import com.amazon.avod.playback.renderer.VideoRegionInterpolator;
import com.amazon.avod.playback.sampling.SampleHolder;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Android-specific native video renderer implementation that plays video using the AIV
 * native video rendering library.
 */
public abstract class NativeRendererBase implements VideoRenderer {
    /**
     * Share of a handler's buffer that may hold unread bytes before hasSpaceForMoreSamples reports
     * it full. For example, 750,000 unread bytes in a 1,000,000-byte buffer gives 0.75, which is
     * not below the ratio, so no more samples of that type are requested.
     */
    private static final double BUFFERING_FULLNESS_RATIO = 0.75;

    /**
     * Debug info returned by this base renderer.
     */
    private static final String EMPTY_DEBUG_INFO = "";

    /**
     * Receives each region that mRegionInterpolator produces, which may be many intermediate steps
     * when a change is animated, and pushes it to the native renderer. Regions are dropped before
     * initialization, and native failures are only logged.
     */
    private class AnimatedVideoRegionChangeListener implements
            VideoRegionInterpolator.VideoRegionChangeListener {
        @Override
        public void onVideoRegionChanged(@Nonnull final VideoRegion currentVideoRegion) {
            if (mIsInitialized) {
                try {
                    mRendererJni.setVideoRegion(currentVideoRegion.getFromLeft(),
                            currentVideoRegion.getFromTop(),
                            currentVideoRegion.getWidth(),
                            currentVideoRegion.getHeight());
                } catch (final PlaybackException e) {
                    PlayerDLog.exceptionf(e, "Failed to resize video surface from region changed callback: %s",
                            currentVideoRegion);
                }
            }
        }
    }

    /**
     * Protected so subclasses can make their own native calls on the same renderer instance.
     */
    protected final NativeRendererJniBase mRendererJni;
    /**
     * Used only by dispose, which runs native termination on it and waits with a timeout.
     */
    private final ExecutorService mExecutor;
    private final PlaybackConfig mPlaybackConfiguration;
    private final MediaDefaultConfiguration mMediaDefaultConfiguration;

    /**
     * Single listener instance, registered with the interpolator in the constructor.
     */
    private final VideoRegionInterpolator.VideoRegionChangeListener mRegionChangeListener =
            new AnimatedVideoRegionChangeListener();
    protected final ZoomCalculator mZoomCalculator;

    private final VideoRegionInterpolator mRegionInterpolator;
    /**
     * Zoom level from the last setZoomLevel call; changePictureAspectRatio reuses it to recompute
     * the region.
     */
    protected PlaybackZoomLevel mCurrentZoomLevel = PlaybackZoomLevel.NATIVE;
    /**
     * Latest requested region. It can be ahead of what the native side shows while the
     * interpolator is still animating towards it.
     */
    protected VideoRegion mVideoRegion;
    /**
     * Source of queue byte and sample counts, rendered timestamps, bitrate and delivery FPS; it
     * only becomes usable once initialize hands it the statistics buffer.
     */
    protected final NativePlaybackStatus mPlaybackStatus;

    /**
     * Not final because configureStreamHandlers may replace both handlers with zero-copy variants.
     */
    private StreamHandlerBase mAudioHandler;
    private StreamHandlerBase mVideoHandler;

    /**
     * Buffered decode-time span that each stream needs before playback may start, capped in
     * needsMoreSamplesToStartPlaying by mContentBufferLookAheadSize.
     */
    private final long mBufferedTimeRequiredToStartPlaybackInNanoseconds;
    /**
     * Buffered span that each stream needs to keep playing; isOutOfSamples also uses it.
     */
    private final long mBufferedTimeRequiredToContinuePlaybackInNanoseconds;
    private final boolean mIsRendererBufferStatsEnabled;
    /**
     * True from initialize until a non-reusing dispose. It gates region updates, zoom changes and
     * the rendered timestamp.
     */
    private boolean mIsInitialized = false;
    /**
     * Stays true across a reusing dispose, so a later initialize on the same instance does not
     * block on the semaphore again.
     */
    private boolean mIsNativeOwnershipAcquired = false;

    /**
     * Starts true so that the first sample after construction, initialize or flush seeds both
     * stream timestamps in mPlaybackStatus.
     */
    private final AtomicBoolean mIsFlushed = new AtomicBoolean(true);

    /**
     * The presentation time of the first audio sample submitted since initialization or the
     * last flush, or CACHED_NEXT_AUDIO_PTS_NANOS_UNSET if none has been submitted yet.
     */
    private static final long CACHED_NEXT_AUDIO_PTS_NANOS_UNSET = 0L;
    /**
     * The unset marker is 0, so a first audio sample with presentation time 0 leaves the field
     * looking unset, and the next audio sample overwrites it.
     */
    protected long mCachedNextAudioPtsNanos = CACHED_NEXT_AUDIO_PTS_NANOS_UNSET;
    /**
     * MAX_VALUE means only the configured start buffer applies; subclasses can lower it to start
     * sooner on short content.
     */
    protected TimeSpan mContentBufferLookAheadSize = TimeSpan.MAX_VALUE;

    /**
     * All collaborators must be non-null. Both handlers start as plain NativeStreamHandler
     * instances.
     */
    protected NativeRendererBase(@Nonnull final ExecutorService executor,
                                 @Nonnull final PlaybackConfig playbackConfig,
                                 @Nonnull final VideoRegionInterpolator regionInterpolator,
                                 @Nonnull final ZoomCalculator zoomCalculator,
                                 @Nonnull final NativeRendererJniBase jni,
                                 @Nonnull final MediaDefaultConfiguration mediaDefaultConfiguration) {
        mZoomCalculator = Preconditions.checkNotNull(zoomCalculator, "zoomCalculator");
        mRendererJni = Preconditions.checkNotNull(jni, "rendererJni");
        mPlaybackConfiguration = Preconditions.checkNotNull(playbackConfig, "playbackConfig");
        mRegionInterpolator = Preconditions.checkNotNull(regionInterpolator, "regionInterpolator");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mMediaDefaultConfiguration = Preconditions.checkNotNull(mediaDefaultConfiguration, "mediaDefaultConfiguration");
        // Registered before any region is set, so later setInitialRegion and setTarget calls reach
        // the native side through the listener.
        mRegionInterpolator.setListener(mRegionChangeListener);
        mPlaybackStatus = new NativePlaybackStatus();
        // Configuration for buffered time required for starting/continuing playback.
        mBufferedTimeRequiredToStartPlaybackInNanoseconds = mPlaybackConfiguration
                .getRequiredNativeBufferForStartPlayback().getTotalNanoSeconds();
        mBufferedTimeRequiredToContinuePlaybackInNanoseconds = mPlaybackConfiguration
                .getRequiredNativeBufferForContinuePlayback().getTotalNanoSeconds();
        mIsRendererBufferStatsEnabled = mPlaybackConfiguration.isRendererBufferStatsEnabled();

        mAudioHandler = new NativeStreamHandler(mPlaybackConfiguration);
        mVideoHandler = new NativeStreamHandler(mPlaybackConfiguration);

        // Screen-size region used until configureOutputDisplay picks one for the actual zoom
        // level.
        mVideoRegion = mZoomCalculator.getVideoRegionForScreenSize();
    }

    /**
     * Returns the native renderer instance number. Ownership must be settled before
     * createRenderer. If the acquire is interrupted, acquireOwnership returns false and the
     * renderer is still created, but without ownership, so dispose will not release a permit.
     */
    protected int initialize(final int maxNumberOfAudioSamples, final int maxNumberOfVideoSamples,
            final String audioCodecType, final String videoCodecType, final boolean isProtectedContent)
            throws PlaybackException {

        // Acquire native ownership unless an initialized renderer already holds it.
        if (!mIsInitialized || !mIsNativeOwnershipAcquired) {
            // An already initialized renderer that lacks ownership fails here with
            // IllegalStateException instead of trying to acquire while live.
            Preconditions.checkState(!mIsInitialized);
            mIsNativeOwnershipAcquired = NativeRendererJniBase.acquireOwnership();
        }
        final int audioCodecTypeInt = NativeCodecTypes.valueOf(audioCodecType);
        final int videoCodecTypeInt = NativeCodecTypes.valueOf(videoCodecType);

        final int rendererInstanceNumber = mRendererJni.createRenderer(maxNumberOfAudioSamples,
                maxNumberOfVideoSamples, audioCodecTypeInt, videoCodecTypeInt, isProtectedContent);
        // Fetched only after createRenderer. From here on, mPlaybackStatus reads its counters from
        // this buffer.
        final ByteBuffer rendererBuffer = mRendererJni.getStatisticsBuffer();
        mPlaybackStatus.init(rendererBuffer);
        // Resets the flush flag and cached audio time so that a reused instance behaves like a
        // fresh one for the first sample.
        mIsFlushed.set(true);
        mIsInitialized = true;
        mCachedNextAudioPtsNanos = CACHED_NEXT_AUDIO_PTS_NANOS_UNSET;

        return rendererInstanceNumber;
    }

    /**
     * Zero-copy handlers are used only when both configuration flags are true; otherwise the
     * constructor's handlers stay. The zoom calculator gets the real video resolution here, so
     * region calls after this use the content size.
     */
    protected void configureStreamHandlers(final VideoConfig videoConfig, final AudioConfig audioConfig)
            throws PlaybackException {
        if (mMediaDefaultConfiguration.isOmxIlZeroMemCopyEnabled() && mMediaDefaultConfiguration.isMemStoreBasedRendererZeroMemCopyAllowed()) {
            this.mAudioHandler = new NativeStreamHandlerWithZeroMemoryCopy(mPlaybackConfiguration);
            this.mVideoHandler = new NativeStreamHandlerWithZeroMemoryCopy(mPlaybackConfiguration);
        }

        PlayerDLog.logf("Initializing AudioStreamHandler with AudioConfig=%s", audioConfig);
        mAudioHandler.initialize(SampleType.AUDIO_SAMPLE, new AudioTrackAdapter(), audioConfig, mRendererJni);

        PlayerDLog.logf("Initializing VideoStreamHandler with VideoConfig=%s", videoConfig);
        mVideoHandler.initialize(SampleType.VIDEO_SAMPLE, new VideoTrackAdapter(videoConfig.getFourCC()),
                                 videoConfig, mRendererJni);

        mZoomCalculator.initialize(videoConfig.getVideoResolution());
    }

    /**
     * Only encryptionData reaches the native side. The other arguments go unused apart from the
     * null check on drmScheme. The decoded string is used only for the log line, the raw bytes are
     * sent, and the call blocks in waitForSetDrmHeader.
     */
    @Override
    public void configureDecryption(final byte[] encryptionData, @Nullable final byte[] spcData, @Nullable final byte[] kidKeyData,
            @Nullable final String licenseServer, @Nonnull final DrmScheme drmScheme) throws PlaybackException {
        Preconditions.checkNotNull(encryptionData, "encryptionData");
        Preconditions.checkNotNull(drmScheme, "drmScheme");

        // PlayReady bytes are encoded as UTF-16LE
        final String headerString = new String(encryptionData, StandardCharsets.UTF_16LE);
        PlayerDLog.devf("Setting PlayReady header: %s", headerString);
        mRendererJni.setDrmHeader(encryptionData);

        mRendererJni.waitForSetDrmHeader();
    }

    /**
     * Applies the region at once without animation: the interpolator gets it as its starting point
     * and the native renderer is set directly.
     */
    @Override
    public void configureOutputDisplay(@Nonnull final VideoRenderingSettings renderingSettings) throws PlaybackException {
        Preconditions.checkNotNull(renderingSettings, "settings");

        this.mVideoRegion = mZoomCalculator.getVideoRegion(renderingSettings.getPlaybackZoomLevel());
        mRegionInterpolator.setInitialRegion(this.mVideoRegion);
        mRendererJni.setVideoRegion(mVideoRegion.getFromLeft(), mVideoRegion.getFromTop(),
                mVideoRegion.getWidth(), mVideoRegion.getHeight());
    }

    /**
     * Returns null when neither stream has room. When both have room, the stream whose last
     * submitted decode time is earlier goes next, keeping them interleaved; for example, audio at
     * 5 s and video at 6 s selects audio. Equal times select video.
     */
    @Override
    @Nullable
    public SampleType getRequiredNextSampleType() {
        final boolean needsAudio = hasSpaceForMoreSamples(SampleType.AUDIO_SAMPLE);
        final boolean needsVideo = hasSpaceForMoreSamples(SampleType.VIDEO_SAMPLE);

        if (!needsAudio && !needsVideo) {
            return null;
        } else if (!needsAudio) {
            return SampleType.VIDEO_SAMPLE;
        } else if (!needsVideo) {
            return SampleType.AUDIO_SAMPLE;
        } else {
            if (mAudioHandler.getLastSubmittedDecodeTimeInNanos() <
                mVideoHandler.getLastSubmittedDecodeTimeInNanos()) {
                return SampleType.AUDIO_SAMPLE;
            }
            return SampleType.VIDEO_SAMPLE;
        }
    }

    /**
     * Handlers are flushed before the native queue. Resetting mIsFlushed makes the next submitted
     * sample reseed both timestamps.
     */
    @Override
    public void flush() throws PlaybackException {
        PlayerDLog.logf("Flushing renderer");
        mAudioHandler.flush();
        mVideoHandler.flush();
        mRendererJni.flushRenderer();
        mIsFlushed.set(true);
        mCachedNextAudioPtsNanos = CACHED_NEXT_AUDIO_PTS_NANOS_UNSET;
    }

    /**
     * Ignored before initialization. With animated true, the interpolator passes intermediate
     * regions to the listener until it reaches the target.
     */
    @Override
    public void setZoomLevel(final PlaybackZoomLevel zoomLevel, final boolean animated) throws PlaybackException {
        if (!mIsInitialized) {
            PlayerDLog.warnf("Called before the native video renderer was initialized");
            return;
        }
        PlayerDLog.logf("Set zoom level to %s with ratio: %s", zoomLevel.getZoomLevel(),
                zoomLevel.getZoomRatio());
        this.mCurrentZoomLevel = zoomLevel;
        this.mVideoRegion = mZoomCalculator.getVideoRegion(zoomLevel);
        PlayerDLog.logf("Updated video region to: %s", this.mVideoRegion.toString());
        mRegionInterpolator.setTarget(this.mVideoRegion, animated);
    }

    @Override
    public long getLastTimeStampPassedToRendererInNanos(final SampleType sampleType) {
        return getHandler(sampleType).getLastSubmittedDecodeTimeInNanos();
    }

    /**
     * Returns 0 before initialization; afterwards the status object may throw
     * InvalidRendererTimestampException.
     */
    @Override
    public long getLastRenderedTimeStampInNanos() throws InvalidRendererTimestampException {
        if (mIsInitialized) {
            return mPlaybackStatus.getLastRenderedTimeStampInNanos();
        }
        return 0L;
    }

    /**
     * The queue counts in the log come from the native statistics buffer after the pause.
     */
    @Override
    public void pause() throws PlaybackException {
        mRendererJni.pauseRenderer();

        PlayerDLog.logf("Video renderer paused: queued audio samples = %s, video = %s",
                mPlaybackStatus.getNumberOfSamplesInQueue(SampleType.AUDIO_SAMPLE),
                mPlaybackStatus.getNumberOfSamplesInQueue(SampleType.VIDEO_SAMPLE));
    }

    @Override
    public void resume() throws PlaybackException {
        PlayerDLog.logf("Resuming renderer");
        mRendererJni.resumeRenderer();
    }

    /**
     * If reuse is enabled and allowed, nothing is torn down: the renderer stays initialized and
     * keeps ownership. Otherwise the caller waits up to the configured timeout. On timeout or
     * interrupt it still releases ownership, even though the executor task may still be running.
     */
    @Override
    public void dispose(final boolean allowReuse) {
        if (mPlaybackConfiguration.isRendererReuseEnabled() && allowReuse) {
            return;
        }
        final CountDownLatch terminatorLatch = new CountDownLatch(1);
        mExecutor.execute(() -> {
            try {
                PlayerDLog.logf("Pausing native renderer");

                // Paused before flushing and terminating, so the native side stops consuming while
                // the handlers are cleared.
                if (mIsInitialized) {
                    mRendererJni.pauseRenderer();
                }
            } catch (final PlaybackException e) {
                PlayerDLog.exceptionf(e, "Pausing the native renderer");
            } finally {
                if (mIsInitialized) {
                    mAudioHandler.flush();
                    mVideoHandler.flush();

                    mIsInitialized = false;
                }
                PlayerDLog.logf("Terminating native renderer");
                // In the finally block, so terminateRenderer runs even when pausing throws or the
                // renderer was never initialized.
                mRendererJni.terminateRenderer();
                terminatorLatch.countDown();
            }
        });
        try {
            if (!terminatorLatch.await(mPlaybackConfiguration.getRendererTerminationTimeout().getTotalMilliseconds(),
                    TimeUnit.MILLISECONDS)) {
                PlayerDLog.errorf("Renderer termination timed out.");
            }
        } catch (final InterruptedException e) {
            PlayerDLog.errorf("Renderer termination interrupted.");
        }
        // Releases only a permit this instance actually holds, which keeps the semaphore at one
        // permit.
        if (mIsNativeOwnershipAcquired) {
            mIsNativeOwnershipAcquired = false;
            NativeRendererJniBase.releaseOwnership();
        }
    }

    /**
     * Sets a non-animated target. Before initialization both the stored region and the native side
     * are left unchanged.
     */
    @Override
    public void setVideoRegion(@Nonnull final VideoRegion videoRegion) {
        if (mIsInitialized) {
            this.mVideoRegion = videoRegion;
            mRegionInterpolator.setTarget(videoRegion, false);
        } else {
            PlayerDLog.warnf("Called before the native video renderer was initialized");
        }
    }

    @Override
    @Nonnull
    public VideoRegion getVideoRegion() {
        return mVideoRegion;
    }

    /**
     * For example, a 2 s configured start buffer and 1 s of look-ahead give a 1 s threshold.
     */
    @Override
    public boolean needsMoreSamplesToStartPlaying() {
        // Playback can start once the smaller of the configured start buffer and the content
        // look-ahead size has been buffered.
        final long bufferedTimeToStartNanoseconds = Math.min(mBufferedTimeRequiredToStartPlaybackInNanoseconds,
                mContentBufferLookAheadSize.getTotalNanoSeconds());
        return needsMoreSamples(bufferedTimeToStartNanoseconds);
    }

    @Override
    public boolean needsMoreSamplesToContinuePlaying() {
        return needsMoreSamples(mBufferedTimeRequiredToContinuePlaybackInNanoseconds);
    }

    @Override
    public boolean haveStreamsReachedEnd() {
        return mPlaybackStatus.haveStreamsReachedEnd();
    }

    /**
     * A handler marked done never asks for more. A zero-size buffer makes the ratio NaN or
     * infinite, so this also returns false.
     */
    @Override
    public boolean hasSpaceForMoreSamples(final SampleType sampleType) {
        final StreamHandlerBase streamHandler = getHandler(sampleType);

        if (streamHandler.isDone()) {
            return false;
        }

        final long numberOfUnreadBytes = mPlaybackStatus.getNumberOfBytesInQueue(sampleType);
        final double bufferRatio = (double) numberOfUnreadBytes / streamHandler.getBufferSize();
        return bufferRatio < BUFFERING_FULLNESS_RATIO;
    }

    /**
     * Samples are routed to the handler for their type. The first sample after a flush seeds both
     * streams' last passed timestamps with its decode time. For example, after seeking to 30 s
     * both become 30 s, and video submitted up to 32 s then counts as 2 s buffered.
     */
    @Override
    public void submitSample(final SampleHolder sample) throws PlaybackException {
        getHandler(sample.getType()).submitSample(sample);

        if (mIsFlushed.compareAndSet(true, false)) {
            mPlaybackStatus.setLastTimeStampPassedToRenderInNanos(SampleType.AUDIO_SAMPLE,
                    sample.getDecodeTime());
            mPlaybackStatus.setLastTimeStampPassedToRenderInNanos(SampleType.VIDEO_SAMPLE,
                    sample.getDecodeTime());
        }

        // Remembers the first audio presentation time since initialize or flush for subclasses.
        if (mCachedNextAudioPtsNanos == CACHED_NEXT_AUDIO_PTS_NANOS_UNSET &&
            sample.getType() == SampleType.AUDIO_SAMPLE) {
            mCachedNextAudioPtsNanos = sample.getPresentationTime();
        }
    }

    @Override
    public int getBitrate(final SampleType sampleType) {
        return mPlaybackStatus.getBitrate(sampleType);
    }

    /**
     * Any IllegalStateException from reading the status falls back to the empty performance data
     * instead of propagating.
     */
    @Override
    @Nonnull
    public RendererPerformanceData getRendererPerformanceData() {
        RendererPerformanceData performanceData;
        try {
            performanceData = new RendererPerformanceData(
                    mPlaybackStatus.getDeliveryFPS(SampleType.VIDEO_SAMPLE),
                    getRendererBufferStats());
        } catch (IllegalStateException e) {
            PlayerDLog.warnf("Failed to read renderer performance data: %s", e);
            performanceData = RendererPerformanceData.EMPTY_PERF_DATA;
        }
        return performanceData;
    }

    /**
     * When stats are enabled, returns a video entry then an audio entry, with negative values
     * clamped to zero and time converted to milliseconds; for example, 1,500,000,000 ns becomes
     * 1500 ms. When disabled, returns an empty list.
     */
    @Nonnull
    protected List<Buffer> getRendererBufferStats() {
        if( mIsRendererBufferStatsEnabled )
        {
            final Buffer.Builder videoBufferBuilder = new Buffer.Builder();
            videoBufferBuilder.type(Buffer.Type.Video);
            videoBufferBuilder.timeAvailable(TimeUnit.NANOSECONDS.toMillis(
                    Math.max(getBufferedTimeInNanos(SampleType.VIDEO_SAMPLE), 0L)));
            videoBufferBuilder.bytesAvailable(Math.max(mPlaybackStatus.getNumberOfBytesInQueue(SampleType.VIDEO_SAMPLE), 0L));
            videoBufferBuilder.bytesCapacity(Math.max(getHandler(SampleType.VIDEO_SAMPLE).getBufferSize(), 0));

            final Buffer.Builder audioBufferBuilder = new Buffer.Builder();
            audioBufferBuilder.type(Buffer.Type.Audio);
            audioBufferBuilder.timeAvailable(TimeUnit.NANOSECONDS.toMillis(
                    Math.max(getBufferedTimeInNanos(SampleType.AUDIO_SAMPLE), 0L)));
            audioBufferBuilder.bytesAvailable(Math.max(mPlaybackStatus.getNumberOfBytesInQueue(SampleType.AUDIO_SAMPLE), 0L));
            audioBufferBuilder.bytesCapacity(Math.max(getHandler(SampleType.AUDIO_SAMPLE).getBufferSize(), 0));

            return ImmutableList.of(videoBufferBuilder.build(), audioBufferBuilder.build());
        }
        else
        {
            return ImmutableList.of();
        }
    }

    @Override
    public void setVolume(final float volume) {
        // No-op.
    }

    @Override
    public void addRendererLifecycleReporter(final RendererLifecycleReporter reporter) {
        // No-op.
    }

    @Override
    public void cancelSurfaceCreation() {
        // No-op.
    }

    @Override
    public void recreateAudioTrack() {
        // No-op.
    }

    @Override
    public void recreateVideoTrack() {
        // No-op.
    }

    /**
     * Holds a single listener. Each addListener call replaces it, and null clears it.
     */
    private RendererPerformanceEventListener mPerformanceListener;

    @Override
    public void addListener(@Nullable final RendererPerformanceEventListener performanceEventListener) {
        mPerformanceListener = performanceEventListener;
    }

    @Override
    @Nonnull
    public String getRendererDiagnosticInfo() {
        // Runtime subclass name, so each concrete renderer reports itself.
        return this.getClass().getSimpleName();
    }

    @Override
    @Nonnull
    public String getRendererDebugInfo() {
        return EMPTY_DEBUG_INFO;
    }

    @Nullable
    protected RendererPerformanceEventListener getPerformanceListener() {
        return mPerformanceListener;
    }

    /**
     * True if either stream is short of the threshold and still has room.
     */
    private boolean needsMoreSamples(final long bufferedTimeNanoseconds) {
        final boolean needsAudio = needsMoreSamplesOfType(bufferedTimeNanoseconds, SampleType.AUDIO_SAMPLE);
        final boolean needsVideo = needsMoreSamplesOfType(bufferedTimeNanoseconds, SampleType.VIDEO_SAMPLE);

        return needsAudio || needsVideo;
    }

    /**
     * A full buffer stops requests for a stream even when its buffered time is below the
     * threshold.
     */
    private boolean needsMoreSamplesOfType(final long bufferedTimeNanoseconds, final SampleType sampleType) {
        final boolean hasBufferedEnoughSamples = hasEnoughBufferedTime(sampleType, bufferedTimeNanoseconds);
        final boolean hasSpaceForMoreSamples = hasSpaceForMoreSamples(sampleType);

        return !hasBufferedEnoughSamples && hasSpaceForMoreSamples;
    }

    private StreamHandlerBase getHandler(final SampleType sampleType) {
        return (sampleType == SampleType.VIDEO_SAMPLE) ? mVideoHandler : mAudioHandler;
    }

    /**
     * Buffered time is the last submitted decode time minus the last timestamp the status reports
     * as passed to the renderer. For example, 12 s minus 10 s gives 2 s, which meets a 2 s
     * threshold.
     */
    private boolean hasEnoughBufferedTime(final SampleType sampleType, final long bufferedTimeNanos) {
        final long lastSubmittedNanos = getHandler(sampleType).getLastSubmittedDecodeTimeInNanos();
        final long lastRenderedNanos = mPlaybackStatus.getLastTimeStampPassedToRendererInNanos(sampleType);
        return (lastSubmittedNanos - lastRenderedNanos) >= bufferedTimeNanos;
    }

    /**
     * Same difference as hasEnoughBufferedTime, and it can be negative; getRendererBufferStats
     * clamps it.
     */
    private long getBufferedTimeInNanos(@Nonnull final SampleType sampleType) {
        return getHandler(sampleType).getLastSubmittedDecodeTimeInNanos() -
                mPlaybackStatus.getLastTimeStampPassedToRendererInNanos(sampleType);
    }

    /**
     * True when either stream is below the continue threshold, whether or not there is room to add
     * more.
     */
    @Override
    public boolean isOutOfSamples() {
        final boolean hasEnoughAudio = hasEnoughBufferedTime(SampleType.AUDIO_SAMPLE,
                mBufferedTimeRequiredToContinuePlaybackInNanoseconds);
        final boolean hasEnoughVideo = hasEnoughBufferedTime(SampleType.VIDEO_SAMPLE,
                mBufferedTimeRequiredToContinuePlaybackInNanoseconds);
        return !hasEnoughAudio || !hasEnoughVideo;
    }

    /**
     * The calculator is updated even before initialization. The new region goes through
     * setVideoRegion, so it is applied without animation and only once initialized.
     */
    @Override
    public void changePictureAspectRatio(final double pictureAspectRatio) {
        PlayerDLog.logf("NativeRendererBase changing picture aspect ratio to %f", pictureAspectRatio);
        mZoomCalculator.changePictureAspectRatio(pictureAspectRatio);
        setVideoRegion(mZoomCalculator.getVideoRegion(mCurrentZoomLevel));
    }

}
