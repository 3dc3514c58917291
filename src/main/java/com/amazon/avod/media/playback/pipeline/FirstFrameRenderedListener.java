package com.amazon.avod.media.playback.pipeline;

/**
 * The listener interface for receiving callbacks when the first video frame is rendered to the pipeline's output surface.
 */
public interface FirstFrameRenderedListener {

    /**
     * Called when the first video frame is rendered to the output surface.
     */
    void onFirstFrameRendered();

}
