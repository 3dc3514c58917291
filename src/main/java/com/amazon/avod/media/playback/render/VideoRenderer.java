/*
 * Decides, for each decoder output buffer, whether to skip, hold, drop or show it by comparing its
 * presentation time with the media clock. configure reads the frame geometry; render sorts each
 * buffer and either releases it unrendered, returns DELAY without releasing it, or hands it to
 * renderFrame, which sends it to the surface with a release time or to the upscaler. acceptFrame
 * and getLoopAdjustedPresentationTimeUs share the last timestamp and frame duration, so that a
 * jump back while looping becomes an offset. flush clears that per-stream state, and start
 * restarts the frame-rate window.
 */
package com.amazon.avod.media.playback.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.pipeline.MediaPipelineContext;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.upscaler.ReportingCapableUpscaler;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renders decoded video frames to the decoder's output surface (or through an upscaler) at the
 * time the {@link MediaClock} reaches each frame's presentation time. Frames that come too late
 * are dropped; frames that come early wait.
 */
public class VideoRenderer extends MediaRenderer {

    /**
     * A frame is released to the surface at most this long before it is due; the display then
     * shows it at its timestamp.
     */
    private static final long MAX_EARLY_US = TimeUnit.MILLISECONDS.toMicros(50);

    /**
     * A frame later than this behind the clock is dropped.
     */
    private static final long MAX_LATE_US = TimeUnit.MILLISECONDS.toMicros(40);

    /**
     * A presentation time this far behind the last rendered one is a loop back to the start.
     */
    private static final long LOOP_DISCONTINUITY_US = TimeUnit.SECONDS.toMicros(1);

    /**
     * The frame rate is sampled over windows of this length.
     */
    private static final long FPS_SAMPLE_WINDOW_MS = 1000L;

    private final MediaSystemSharedContext mMediaSystemSharedContext;
    /**
     * Fixed at construction; when set, frames behind the clock by more than MAX_LATE_US are still
     * shown instead of dropped.
     */
    private final boolean mIsReverseTrickPlayEnabled;

    /**
     * Volatile, and each user reads it once into a local, so a null check and the call after it
     * see the same instance even if setUpscaler runs in between.
     */
    @Nullable private volatile ReportingCapableUpscaler mUpscaler;
    /**
     * Geometry from configure; only the upscaler path uses it, and the surface path ignores it.
     */
    private int mWidth;
    private int mHeight;
    private int mStride;
    private int mSliceHeight;
    private int mColorFormat;

    private volatile boolean mIsHdrActive = false;
    /**
     * Set on every rendered frame and cleared only by flush; in render-first-frame-and-halt mode
     * it stops further output.
     */
    private boolean mHasRenderedFirstFrame = false;
    /**
     * Sum of all loop jumps since the last flush, added to every incoming timestamp.
     */
    private long mLoopOffsetUs = 0L;
    /**
     * Raw timestamp, not loop-adjusted, of the last frame rendered or dropped; -1 until the first
     * one.
     */
    private long mLastFramePresentationTimeUs = -1L;
    private long mLastFrameDurationUs = 0L;

    /**
     * Volatile so getters on other threads see recent values; only render increments them, and
     * flush leaves them as they are.
     */
    private volatile int mTotalDroppedFrames = 0;
    private volatile int mTotalSkippedFrames = 0;
    private volatile double mLastFpsSample = 0.0;
    /**
     * -1 means no window is open; the next sampled frame opens one.
     */
    private long mFpsWindowStartMs = -1L;
    private int mFramesInFpsWindow = 0;

    public VideoRenderer(@Nonnull final MediaSystemSharedContext mediaSystemSharedContext,
            @Nonnull final MediaPipelineContext mediaPipelineContext,
            final boolean reverseTrickPlayEnabled) {
        super(mediaPipelineContext);
        mMediaSystemSharedContext = Preconditions.checkNotNull(mediaSystemSharedContext, "mediaSystemSharedContext");
        mIsReverseTrickPlayEnabled = reverseTrickPlayEnabled;
    }

    @Override
    public boolean isAudioRenderer() {
        return false;
    }

    /**
     * Frames are handed to this upscaler (which draws on its own view) instead of the surface;
     * null renders to the surface.
     */
    public void setUpscaler(@Nullable final ReportingCapableUpscaler upscaler) {
        mUpscaler = upscaler;
    }

    @Override
    public void configure(@Nonnull final MediaFormat outputFormat, @Nullable final Integer audioSessionId)
            throws PlaybackException {
        Preconditions.checkNotNull(outputFormat, "outputFormat");
        // Falls back to 0 when the key is missing; crop values, when both bounds are present, take
        // precedence.
        mWidth = getInteger(outputFormat, MediaFormat.KEY_WIDTH, 0);
        mHeight = getInteger(outputFormat, MediaFormat.KEY_HEIGHT, 0);
        if (outputFormat.containsKey("crop-right") && outputFormat.containsKey("crop-left")) {
            // Crop bounds are inclusive: crop-left 0 and crop-right 1919 give a width of 1920.
            mWidth = outputFormat.getInteger("crop-right") - outputFormat.getInteger("crop-left") + 1;
        }
        if (outputFormat.containsKey("crop-bottom") && outputFormat.containsKey("crop-top")) {
            mHeight = outputFormat.getInteger("crop-bottom") - outputFormat.getInteger("crop-top") + 1;
        }
        // Without stride or slice height, rows are taken as packed: stride equals the width and
        // slice height equals the height.
        mStride = getInteger(outputFormat, MediaFormat.KEY_STRIDE, mWidth);
        mSliceHeight = getInteger(outputFormat, MediaFormat.KEY_SLICE_HEIGHT, mHeight);
        mColorFormat = getInteger(outputFormat, MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        mMediaPipelineContext.getRendererDebugTracker().track("videoSize", mWidth + "x" + mHeight);
        PlayerDLog.logf("VideoRenderer configured: %sx%s stride %s sliceHeight %s color %s tunneled %s, display %s",
                mWidth, mHeight, mStride, mSliceHeight, mColorFormat, audioSessionId != null,
                mMediaSystemSharedContext.getDisplayInfo());
        // Only the first configure moves the renderer to idle; a later one updates the geometry
        // without touching the state.
        if (isUnconfigured()) {
            setIdle();
        }
    }

    @Nonnull
    @Override
    public RendererResult render(@Nonnull final MediaCodec codec, final int bufferIndex,
            @Nonnull final MediaCodec.BufferInfo bufferInfo, @Nonnull final MediaClock mediaClock) throws PlaybackException {
        // An end-of-stream buffer with no data only marks the end; one with data falls through and
        // is timed like any frame.
        if (isEndOfStream(bufferInfo) && bufferInfo.size == 0) {
            codec.releaseOutputBuffer(bufferIndex, false);
            setRenderedEndOfStream();
            return RendererResult.SKIP;
        }
        // Codec config buffers hold no picture, so they are returned at once and counted nowhere.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            codec.releaseOutputBuffer(bufferIndex, false);
            return RendererResult.SKIP;
        }
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_DECODE_ONLY) != 0) {
            // Decoded only to reach a later frame; never shown.
            codec.releaseOutputBuffer(bufferIndex, false);
            mTotalSkippedFrames++;
            return RendererResult.SKIP;
        }

        // Render-first-frame-and-halt: the first frame is shown at once, then the output halts.
        if (mMediaPipelineContext.isRenderFirstFrameAndHaltEnabled()) {
            // Once the first frame is out, every later buffer gets DELAY without being released,
            // so output stays halted until flush clears the flag.
            if (mHasRenderedFirstFrame) {
                return RendererResult.DELAY;
            }
            // Shown at once, before the running and clock checks, so it appears even when the
            // renderer isn't running or the clock hasn't started.
            renderFrame(codec, bufferIndex, bufferInfo, 0L);
            return RendererResult.RENDER;
        }

        // DELAY leaves the buffer unreleased, so the same buffer has to be offered again later.
        if (!isRunning() || !mediaClock.isStarted()) {
            return RendererResult.DELAY;
        }

        // Video has a frame again, so the audio pipeline (and with it the clock) may run again.
        mMediaPipelineContext.unstallAudioPipeline();
        // Adjusted before the early check, so a loop jump is detected even for a frame that is
        // then delayed.
        final long presentationTimeUs = getLoopAdjustedPresentationTimeUs(bufferInfo.presentationTimeUs);
        // Positive when the frame is ahead of the clock. With the clock at 1,000,000 us: pts
        // 1,100,000 gives 100,000 (over 50,000, DELAY); pts 1,030,000 gives 30,000 (shown with a
        // 30 ms lead); pts 950,000 gives -50,000 (under -40,000, dropped).
        final long earlyUs = presentationTimeUs - mediaClock.getCurrentMediaTimeUs();
        if (earlyUs > MAX_EARLY_US) {
            return RendererResult.DELAY;
        }
        // In reverse trick play the frames run against the clock, so late frames are still shown.
        if (earlyUs < -MAX_LATE_US && !mIsReverseTrickPlayEnabled) {
            codec.releaseOutputBuffer(bufferIndex, false);
            mTotalDroppedFrames++;
            final ReportingCapableUpscaler upscaler = mUpscaler;
            if (upscaler != null) {
                upscaler.onFrameDropped();
            }
            // A dropped frame still updates the last timestamp and duration, so loop detection
            // keeps working across drops.
            acceptFrame(bufferInfo);
            if (isEndOfStream(bufferInfo)) {
                setRenderedEndOfStream();
            }
            return RendererResult.DROP;
        }
        // A frame up to 40 ms late gets a lead of 0 and is released for immediate display.
        renderFrame(codec, bufferIndex, bufferInfo, Math.max(earlyUs, 0L));
        if (isEndOfStream(bufferInfo)) {
            setRenderedEndOfStream();
        }
        return RendererResult.RENDER;
    }

    private void renderFrame(@Nonnull final MediaCodec codec, final int bufferIndex,
            @Nonnull final MediaCodec.BufferInfo bufferInfo, final long earlyUs) {
        final ReportingCapableUpscaler upscaler = mUpscaler;
        if (upscaler != null) {
            final ByteBuffer frame = codec.getOutputBuffer(bufferIndex);
            if (frame != null) {
                frame.position(bufferInfo.offset);
                frame.limit(bufferInfo.offset + bufferInfo.size);
                upscaler.upscaleAndRenderByteBuffer(frame, mWidth, mHeight, mStride, mSliceHeight, mColorFormat, true);
            }
            // The buffer goes back to the decoder right after this, so the upscaler can use its
            // contents only during the call above; a null buffer is still released and returns
            // RENDER.
            codec.releaseOutputBuffer(bufferIndex, false);
        } else {
            // The display shows the frame at the given system time.
            codec.releaseOutputBuffer(bufferIndex, System.nanoTime() + TimeUnit.MICROSECONDS.toNanos(earlyUs));
        }
        mHasRenderedFirstFrame = true;
        acceptFrame(bufferInfo);
        // Stores the raw timestamp, not the loop-adjusted one.
        setLastRenderedPresentationTimeUs(bufferInfo.presentationTimeUs);
        mMediaPipelineContext.getRendererDebugTracker().track("videoPtsUs", bufferInfo.presentationTimeUs);
        mMediaPipelineContext.notifyFirstFrameRendered();
        sampleFrameRate();
    }

    /**
     * Keeps track of the last frame taken from the decoder, rendered or dropped.
     */
    private void acceptFrame(@Nonnull final MediaCodec.BufferInfo bufferInfo) {
        // The duration changes only when the timestamp moved forward: 1,000,000 then 1,033,333
        // gives 33,333, while a jump back keeps the previous duration.
        if (mLastFramePresentationTimeUs >= 0 && bufferInfo.presentationTimeUs > mLastFramePresentationTimeUs) {
            mLastFrameDurationUs = bufferInfo.presentationTimeUs - mLastFramePresentationTimeUs;
        }
        mLastFramePresentationTimeUs = bufferInfo.presentationTimeUs;
    }

    /**
     * While looping, the stream's timestamps start over at every loop while the clock runs on:
     * each jump back is added to an offset so frames keep their place against the clock.
     */
    private long getLoopAdjustedPresentationTimeUs(final long presentationTimeUs) {
        // A jump back of more than one second counts as a loop only while a looping mode is set
        // and a frame has already been seen.
        if (mMediaPipelineContext.getLoopingMode() != null && mLastFramePresentationTimeUs >= 0
                && presentationTimeUs < mLastFramePresentationTimeUs - LOOP_DISCONTINUITY_US) {
            // Moves the new frame to where the frame after the last one would fall: with no
            // earlier offset, a last frame at 59,966,667, a duration of 33,333 and a new frame at
            // 0 add 60,000,000, so the frame is timed at 60,000,000.
            mLoopOffsetUs += mLastFramePresentationTimeUs + mLastFrameDurationUs - presentationTimeUs;
            // A delayed frame is offered again; it must not count as a second loop.
            mLastFramePresentationTimeUs = presentationTimeUs;
            PlayerDLog.logf("VideoRenderer: loop detected at %s us, loop offset now %s us", presentationTimeUs, mLoopOffsetUs);
        }
        return presentationTimeUs + mLoopOffsetUs;
    }

    private void sampleFrameRate() {
        final long nowMs = SystemClock.elapsedRealtime();
        if (mFpsWindowStartMs < 0) {
            mFpsWindowStartMs = nowMs;
            mFramesInFpsWindow = 0;
        }
        mFramesInFpsWindow++;
        final long elapsedMs = nowMs - mFpsWindowStartMs;
        if (elapsedMs >= FPS_SAMPLE_WINDOW_MS) {
            // Frames are counted over the real elapsed time: 31 frames when 1,020 ms have passed
            // give about 30.4 fps. The value holds until the next window closes.
            mLastFpsSample = mFramesInFpsWindow * 1000.0 / elapsedMs;
            mFpsWindowStartMs = nowMs;
            mFramesInFpsWindow = 0;
        }
    }

    /**
     * Records whether the frames are shown in HDR.
     */
    public void setHdrStatus(final boolean hdrStatus) {
        mIsHdrActive = hdrStatus;
        mMediaPipelineContext.getRendererDebugTracker().track("hdr", hdrStatus);
    }

    public boolean isHdrActive() {
        return mIsHdrActive;
    }

    @Override
    public void start() {
        super.start();
        final ReportingCapableUpscaler upscaler = mUpscaler;
        if (upscaler != null) {
            upscaler.onPlaybackStart();
        }
        // Closing the window on start keeps paused time out of the next sample.
        mFpsWindowStartMs = -1L;
    }

    @Override
    public void stop() {
        super.stop();
        final ReportingCapableUpscaler upscaler = mUpscaler;
        if (upscaler != null) {
            upscaler.onPlaybackStop();
        }
    }

    @Override
    public void flush() {
        super.flush();
        // Resets the per-stream timing state; the dropped and skipped totals and the last fps
        // sample carry over.
        mHasRenderedFirstFrame = false;
        mLoopOffsetUs = 0L;
        mLastFramePresentationTimeUs = -1L;
        mLastFrameDurationUs = 0L;
        mFpsWindowStartMs = -1L;
    }

    public double getLastFpsSample() {
        return mLastFpsSample;
    }

    public int getTotalDroppedFrames() {
        return mTotalDroppedFrames;
    }

    public int getTotalSkippedFrames() {
        return mTotalSkippedFrames;
    }

    private static int getInteger(@Nonnull final MediaFormat format, @Nonnull final String key, final int defaultValue) {
        return format.containsKey(key) ? format.getInteger(key) : defaultValue;
    }
}
