package com.amazon.avod.media.playback.pipeline;

import com.amazon.avod.media.playback.avsync.RendererDebugTracker;
import com.amazon.avod.playback.RendererLoopingMode;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Maintains session state shared across the components of the media pipeline.
 */
public class MediaPipelineContext {

    /**
     * Fixed at construction. When false, the stall flag is never set and every stall/unstall call
     * does nothing.
     */
    private final boolean mIsAudioStallingOptimizationEnabled;
    private boolean mAudioPipelineStalled = false;
    private boolean mRenderFirstFrameAndHalt = false;
    private final FirstFrameRenderedListener mFirstFrameRenderedListener;
    private final RendererDebugTracker mRendererDebugTracker;

    /**
     * Never reset, so the listener fires at most once for the life of this context.
     */
    private boolean mIsFirstFrameRendered = false;

    /**
     * Stores {@link RendererLoopingMode}. Null until set via {@link #setLoopingMode(RendererLoopingMode)}.
     */
    private RendererLoopingMode mLoopingMode = null;

    /**
     * Constructs a {@link MediaPipelineContext}.
     */
    public MediaPipelineContext(final boolean isAudioStallingOptimizationEnabled, @Nonnull final FirstFrameRenderedListener firstFrameRenderedListener,
            @Nonnull final RendererDebugTracker rendererDebugTracker) {
        mIsAudioStallingOptimizationEnabled = isAudioStallingOptimizationEnabled;
        mFirstFrameRenderedListener = Preconditions.checkNotNull(firstFrameRenderedListener, "firstFrameRenderedListener");
        mRendererDebugTracker = Preconditions.checkNotNull(rendererDebugTracker, "rendererDebugTracker");
    }

    /**
     * A convenience constructor. See {@link #MediaPipelineContext(boolean, FirstFrameRenderedListener, RendererDebugTracker)}.
     */
    public MediaPipelineContext(final boolean isAudioStallingOptimizationEnabled, @Nonnull final FirstFrameRenderedListener firstFrameRenderedListener) {
        // Each context built this way gets its own new tracker.
        this(isAudioStallingOptimizationEnabled, firstFrameRenderedListener, new RendererDebugTracker());
    }

    /**
     * @return true if the audio pipeline is stalled.
     */
    public boolean isAudioPipelineStalled() {
        // Always false when the optimization is disabled, whatever stall calls were made.
        return mIsAudioStallingOptimizationEnabled && mAudioPipelineStalled;
    }

    /**
     * Call this to un-stall the audio pipeline.
     */
    public void unstallAudioPipeline() {
        if (mIsAudioStallingOptimizationEnabled) {
            // Logs only on an actual stalled-to-running transition, so repeated unstall calls stay
            // quiet.
            if (mAudioPipelineStalled) {
                mAudioPipelineStalled = false;
                PlayerDLog.warnf("Un-stalling audio pipeline.");
            }
        }
    }

    /**
     * Call this to stall the audio pipeline. Has no effect unless the audio stalling optimization is enabled.
     */
    public void stallAudioPipeline() {
        if (mIsAudioStallingOptimizationEnabled) {
            // Unlike unstall, this logs on every call, even when already stalled.
            mAudioPipelineStalled = true;
            PlayerDLog.warnf("Stalling audio pipeline.");
        }
    }

    /**
     * Indicates whether render-first-frame-and-halt is enabled on the pipeline.
     */
    public boolean isRenderFirstFrameAndHaltEnabled() {
        return mRenderFirstFrameAndHalt;
    }

    /**
     * Enable/disable render-first-frame-and-halt on the pipeline.
     */
    public void setRenderFirstFrameAndHalt(final boolean enabled) {
        mRenderFirstFrameAndHalt = enabled;
    }

    /**
     * Called when first video frame is rendered to the surface.
     */
    public void notifyFirstFrameRendered() {
        // The flag is set after the callback, so if the listener throws, the next call invokes it
        // again.
        if (!mIsFirstFrameRendered) {
            mFirstFrameRenderedListener.onFirstFrameRendered();
            mIsFirstFrameRendered = true;
        }
    }

    /**
     * @return RendererDebugTracker which is contained in the MediaPipelineContext.
     */
    @Nonnull
    public RendererDebugTracker getRendererDebugTracker() {
        return mRendererDebugTracker;
    }

    /**
     * Sets renderer's {@link RendererLoopingMode}.
     */
    public void setLoopingMode(@Nonnull final RendererLoopingMode loopingMode) {
        // Null is rejected, so once set the mode can be replaced but never cleared back to null.
        mLoopingMode = Preconditions.checkNotNull(loopingMode, "loopingMode");
    }

    /**
     * Gets renderer's {@link RendererLoopingMode}, as set by {@link #setLoopingMode(RendererLoopingMode)}.
     *
     * @return rendererLoopingMode, or null if it was never set. {@link RendererLoopingMode}
     */
    @Nullable
    public RendererLoopingMode getLoopingMode() {
        return mLoopingMode;
    }
}
