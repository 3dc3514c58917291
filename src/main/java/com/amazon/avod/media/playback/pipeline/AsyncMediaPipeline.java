/*
 * Runs a decoder in asynchronous mode: its callbacks arrive on a dedicated handler thread and
 * queue free input indices and decoded output buffers. processBuffers then feeds the inputs and
 * renders the outputs under the pipeline lock, stopping at the first buffer that cannot be handled
 * yet. A repeating watchdog on the same thread retries those waiting buffers. A flush voids queued
 * callbacks by counting pending flushes and restarting the decoder from a task posted behind them.
 * A generation counter voids such tasks once the decoder is reconfigured or released.
 */
package com.amazon.avod.media.playback.pipeline;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.android.AndroidVideoSurface;
import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.source.MediaSource;
import com.amazon.avod.media.playback.support.MediaCodecDeviceCapabilityDetector;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link MediaPipeline} driven by its decoder's callbacks: the decoder announces free input
 * buffers and decoded output buffers on the pipeline's own thread, where they are filled from the
 * media source and handed to the renderer. A watchdog tick retries what had to wait (no sample
 * yet, a frame not yet due). Errors are kept for {@link #checkPipelineError()}.
 */
public class AsyncMediaPipeline extends MediaPipeline {

    /**
     * Used when the configured watchdog interval is not positive.
     */
    private static final int DEFAULT_WATCHDOG_TICK_INTERVAL_MILLIS = 10;

    /**
     * A decoded buffer announced by the decoder and not yet rendered.
     */
    private static final class OutputBuffer {
        /**
         * Decoder buffer index, passed back to renderOutputBuffer together with the copied info.
         */
        private final int mIndex;
        private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

        private OutputBuffer(final int index, @Nonnull final MediaCodec.BufferInfo bufferInfo) {
            mIndex = index;
            // Copies the fields rather than keeping the callback's object, so the queued entry
            // holds its own offset, size, time and flags.
            mBufferInfo.set(bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        }
    }

    private final int mWatchdogTickIntervalMillis;
    /**
     * Input indices the decoder announced that feedInputBuffer has not yet filled, oldest first;
     * guarded by mPipelineLock.
     */
    private final Deque<Integer> mAvailableInputBuffers = new ArrayDeque<>();
    /**
     * Decoded buffers in the order announced. The head is the next to render and gives the next
     * buffered presentation time.
     */
    private final Deque<OutputBuffer> mAvailableOutputBuffers = new ArrayDeque<>();

    /**
     * Created on the first configure and kept across reconfigurations until release; all decoder
     * callbacks and the watchdog run on it.
     */
    @Nullable private HandlerThread mCallbackThread;
    @Nullable private Handler mCallbackHandler;

    /**
     * Flushes whose queued callbacks are still being discarded; the decoder announces stale
     * buffers until its flush has been processed on the callback thread.
     */
    private int mPendingFlushCount = 0;

    /**
     * Advanced whenever mPendingFlushCount is reset, so flush tasks posted before then are ignored.
     */
    private int mFlushGeneration = 0;

    private final Runnable mWatchdogTick = new Runnable() {
        @Override
        public void run() {
            // Tries both directions, so buffers that had to wait make progress even when no new
            // callback arrives.
            processBuffers(true, true);
            synchronized (mPipelineLock) {
                // Re-posts only while a handler and a decoder exist, so the chain ends after
                // release or once mCodec is cleared.
                if (mCallbackHandler != null && mCodec != null) {
                    mCallbackHandler.postDelayed(this, mWatchdogTickIntervalMillis);
                }
            }
        }
    };

    private final MediaCodec.Callback mCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(@Nonnull final MediaCodec codec, final int index) {
            synchronized (mPipelineLock) {
                // Drops callbacks from an older decoder, and those queued before a pending flush
                // was processed, since their index does not belong to the running decoder.
                if (!isCurrent(codec)) {
                    return;
                }
                mAvailableInputBuffers.add(index);
            }
            // Called after leaving the synchronized block, since processBuffers takes the lock
            // itself; a new input index only needs feeding.
            processBuffers(true, false);
        }

        @Override
        public void onOutputBufferAvailable(@Nonnull final MediaCodec codec, final int index,
                @Nonnull final MediaCodec.BufferInfo info) {
            synchronized (mPipelineLock) {
                if (!isCurrent(codec)) {
                    return;
                }
                mAvailableOutputBuffers.add(new OutputBuffer(index, info));
            }
            // A new output buffer only needs draining.
            processBuffers(false, true);
        }

        @Override
        public void onError(@Nonnull final MediaCodec codec, @Nonnull final MediaCodec.CodecException e) {
            synchronized (mPipelineLock) {
                // Checks only the decoder identity, so an error is still kept while a flush is
                // pending.
                if (codec != mCodec) {
                    return;
                }
            }
            // Wrapped as a stalled-decoder error carrying the decoder's diagnostic info, and
            // stashed because nothing on the callback thread can throw it to the player.
            stashPipelineError(new PlaybackException(PlaybackException.PlaybackError.RENDERER_DECODER_STALLED,
                    String.format("Decoder error in the %s pipeline: %s", getTrackName(), e.getDiagnosticInfo()), e));
        }

        @Override
        public void onOutputFormatChanged(@Nonnull final MediaCodec codec, @Nonnull final MediaFormat format) {
            synchronized (mPipelineLock) {
                if (!isCurrent(codec)) {
                    return;
                }
                try {
                    // Runs under the lock so it cannot interleave with processBuffers; a failure
                    // is stashed like the other callback errors.
                    AsyncMediaPipeline.this.onOutputFormatChanged(format);
                } catch (final PlaybackException e) {
                    stashPipelineError(e);
                }
            }
        }
    };

    public AsyncMediaPipeline(@Nonnull final MediaSource mediaSource,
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
        final int tickIntervalMillis = MediaDefaultConfiguration.getInstance().getAsyncWatchdogTickIntervalMillis();
        // Read once at construction. A configured 0 or -5 becomes 10 ms, while 20 stays 20.
        mWatchdogTickIntervalMillis = tickIntervalMillis > 0 ? tickIntervalMillis : DEFAULT_WATCHDOG_TICK_INTERVAL_MILLIS;
    }

    @Override
    public boolean isAsynchronous() {
        return true;
    }

    /**
     * Callers hold mPipelineLock.
     */
    private boolean isCurrent(@Nonnull final MediaCodec codec) {
        // Example: after one flush whose restart task has not run yet, mPendingFlushCount is 1 and
        // every callback is ignored.
        return codec == mCodec && mPendingFlushCount == 0;
    }

    /**
     * Fills the announced input buffers and renders the announced output buffers, in order, for
     * as long as samples are there and the renderer takes the frames.
     */
    private void processBuffers(final boolean feed, final boolean drain) {
        synchronized (mPipelineLock) {
            final MediaCodec codec = mCodec;
            // With no decoder, or a flush still waiting for its restart, the queued indices may be
            // stale, so nothing is processed.
            if (codec == null || mPendingFlushCount > 0) {
                return;
            }
            try {
                if (feed) {
                    while (!mAvailableInputBuffers.isEmpty()) {
                        // The index is removed only after a successful feed. On false it stays at
                        // the head, and the watchdog or the next callback retries it in order.
                        if (!feedInputBuffer(codec, mAvailableInputBuffers.peekFirst())) {
                            break;
                        }
                        mAvailableInputBuffers.pollFirst();
                    }
                }
                if (drain) {
                    while (!mAvailableOutputBuffers.isEmpty()) {
                        final OutputBuffer outputBuffer = mAvailableOutputBuffers.peekFirst();
                        // Likewise a frame that is not rendered yet stays first, so later frames
                        // never overtake it.
                        if (!renderOutputBuffer(codec, outputBuffer.mIndex, outputBuffer.mBufferInfo)) {
                            break;
                        }
                        mAvailableOutputBuffers.pollFirst();
                    }
                    // Runs whenever no announced output is left, including when none was queued.
                    if (mAvailableOutputBuffers.isEmpty()) {
                        onDecoderStarved();
                    }
                }
            } catch (final PlaybackException e) {
                stashPipelineError(e);
            } catch (final IllegalStateException e) {
                // MediaCodec throws IllegalStateException when a call does not fit its state; here
                // that becomes a playback error.
                stashPipelineError(new PlaybackException(PlaybackException.PlaybackError.UNEXPECTED_RENDERER_STATE,
                        String.format("Decoder in unexpected state in the %s pipeline", getTrackName()), e));
            }
        }
    }

    /**
     * Runs one FEED or DRAIN step at once, besides the decoder's callbacks.
     */
    @Override
    public void executePipelineTask(@Nonnull final PipelineTaskType pipelineTaskType) throws PlaybackException {
        Preconditions.checkNotNull(pipelineTaskType, "pipelineTaskType");
        // FEED only feeds and DRAIN only drains; any other task type does neither but still checks
        // for errors.
        processBuffers(pipelineTaskType == PipelineTaskType.FEED, pipelineTaskType == PipelineTaskType.DRAIN);
        // Lets checkPipelineError report an error stashed by this step, or earlier by a callback,
        // to the caller.
        checkPipelineError();
    }

    @Override
    protected void onBeforeCodecConfigure(@Nonnull final MediaCodec codec) {
        // The thread is created once and reused when the decoder is configured again.
        if (mCallbackThread == null) {
            mCallbackThread = new HandlerThread(String.format("AsyncMediaPipeline:%s", getTrackName()),
                    Process.THREAD_PRIORITY_AUDIO);
            mCallbackThread.start();
            mCallbackHandler = new Handler(mCallbackThread.getLooper());
        }
        // Indices from a previous decoder mean nothing to this one.
        mAvailableInputBuffers.clear();
        mAvailableOutputBuffers.clear();
        mPendingFlushCount = 0;
        // Voids any flush restart task still queued for a previous decoder, since such a task
        // compares its captured generation and returns.
        mFlushGeneration++;
        // MediaCodec needs the callback set before configure to run asynchronously; the handler
        // puts the callbacks on this pipeline's thread.
        codec.setCallback(mCodecCallback, mCallbackHandler);
        // Removing first leaves exactly one watchdog chain even when configure runs again.
        mCallbackHandler.removeCallbacks(mWatchdogTick);
        mCallbackHandler.postDelayed(mWatchdogTick, mWatchdogTickIntervalMillis);
    }

    /**
     * The decoder's buffers are all returned by the flush. Callbacks already queued on the
     * callback thread are discarded, and then the decoder is started again, as asynchronous
     * decoders need after a flush.
     */
    @Override
    protected void onCodecFlushed(@Nonnull final MediaCodec codec) {
        // A flush returns every buffer to the decoder, so the queued indices are dropped.
        mAvailableInputBuffers.clear();
        mAvailableOutputBuffers.clear();
        final Handler handler = mCallbackHandler;
        if (handler == null) {
            return;
        }
        // While the count is above zero, isCurrent rejects callbacks. The task is posted behind
        // the callbacks already queued on the handler, so those are discarded before the restart.
        mPendingFlushCount++;
        final int flushGeneration = mFlushGeneration;
        handler.post(() -> {
            synchronized (mPipelineLock) {
                // Example: a flush followed by a reconfigure before this task runs moves the
                // generation from 3 to 4, so this task sees 3 and does nothing.
                if (flushGeneration != mFlushGeneration) {
                    return;
                }
                mPendingFlushCount--;
                // Two flushes in a row give a count of 2: the first task lowers it to 1 and
                // returns, and the second restarts the decoder once.
                if (mPendingFlushCount > 0 || codec != mCodec) {
                    return;
                }
                // Drops anything queued between the flush and now.
                mAvailableInputBuffers.clear();
                mAvailableOutputBuffers.clear();
                try {
                    // An asynchronous decoder announces no buffers after a flush until it is
                    // started again.
                    codec.start();
                } catch (final IllegalStateException e) {
                    stashPipelineError(new PlaybackException(PlaybackException.PlaybackError.UNEXPECTED_RENDERER_STATE,
                            String.format("Decoder of the %s pipeline could not restart after flush", getTrackName()), e));
                }
            }
        });
    }

    @Override
    protected void onBeforeCodecRelease(@Nonnull final MediaCodec codec) {
        mAvailableInputBuffers.clear();
        mAvailableOutputBuffers.clear();
        // Resetting the count and advancing the generation voids flush tasks still queued, so none
        // of them restarts a released decoder.
        mPendingFlushCount = 0;
        mFlushGeneration++;
        if (mCallbackHandler != null) {
            // Ends the watchdog chain.
            mCallbackHandler.removeCallbacks(mWatchdogTick);
        }
    }

    @Override
    public long getNextBufferedPresentationTimeUs() {
        synchronized (mPipelineLock) {
            // The head of the queued output is the earliest decoded frame not yet rendered; when
            // none is queued, the base class answers.
            final OutputBuffer nextOutputBuffer = mAvailableOutputBuffers.peekFirst();
            if (nextOutputBuffer != null) {
                return nextOutputBuffer.mBufferInfo.presentationTimeUs;
            }
        }
        return super.getNextBufferedPresentationTimeUs();
    }

    /**
     * Also ends the callback thread.
     */
    @Override
    public void release() {
        // The base release runs first, and the callback thread is ended after it.
        super.release();
        synchronized (mPipelineLock) {
            if (mCallbackThread != null) {
                // quitSafely lets messages already due run and drops delayed ones, such as a
                // pending watchdog tick.
                mCallbackThread.quitSafely();
                PlayerDLog.logf("AsyncMediaPipeline %s callback thread ended", getTrackName());
                // With the handler gone, the watchdog stops re-posting and later flushes post no
                // restart task.
                mCallbackThread = null;
                mCallbackHandler = null;
            }
        }
    }
}
