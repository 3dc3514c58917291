package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Receives the lifecycle of a renderer's start: from the start to the first rendered frame, or an
 * error on the way.
 */
public interface RendererLifecycleReporter {
    /**
     * The renderer started.
     */
    void onStart();

    /**
     * The renderer rendered its first frame.
     *
     * @param timeOfFirstFrameRender when the first frame was rendered
     */
    void onEnd(@Nonnull TimeSpan timeOfFirstFrameRender);

    /**
     * The renderer failed before rendering its first frame.
     */
    void onError();
}
