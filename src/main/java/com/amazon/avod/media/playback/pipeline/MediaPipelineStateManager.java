package com.amazon.avod.media.playback.pipeline;

/**
 * Encapsulates the state-transition checks of the media pipeline.
 */
public class MediaPipelineStateManager extends AbstractMediaComponent {
    /**
     * Tells if the {@link MediaPipeline} is in a state that allows configuration.
     * @return true if the {@link MediaPipeline} is in a state that allows configuration.
     */
    public boolean canConfigure() {
        return isUnconfigured();
    }

    /**
     * Tells if the {@link MediaPipeline} is in a state that allows playback to start.
     * @return true if the {@link MediaPipeline} is in a state that allows playback to start
     */
    public boolean canStart() {
        return isIdle();
    }

    /**
     * Tells if the {@link MediaPipeline} is in a state that allows playback to stop.
     * @return true if the {@link MediaPipeline} is in a state that allows playback to be stopped.
     */
    public boolean canStop() {
        return isRunning();
    }

    /**
     * Tells if the {@link MediaPipeline} is in a state that allows the pipeline to be flushed.
     * @return true if the {@link MediaPipeline} is in a state that allows flushing.
     */
    public boolean canFlush() {
        // Flushing has the same precondition as starting: a running pipeline must be stopped
        // first.
        return isIdle();
    }

    /**
     * Tells if the {@link MediaPipeline} is in a state that allows the pipeline to be released.
     * @return true if the {@link MediaPipeline} is in a state that allows releasing
     */
    public boolean canRelease() {
        // Release is refused while running; a running pipeline must be stopped before it can be
        // released.
        return isIdle() || isUnconfigured();
    }

    /**
     * Tells if the {@link MediaPipeline} is in a state that allows the pipeline's output surface to be set.
     * @return true if the {@link MediaPipeline} is in a state that allows setting the output surface.
     */
    public boolean canSetOutputSurface() {
        // Allowed in every configured state, including while running, unlike the other
        // transitions.
        return !isUnconfigured();
    }
}
