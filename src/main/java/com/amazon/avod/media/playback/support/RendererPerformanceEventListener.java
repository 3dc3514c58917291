package com.amazon.avod.media.playback.support;

import javax.annotation.Nonnull;

/**
 * Told by a renderer when its performance drops below what smooth playback needs.
 */
public interface RendererPerformanceEventListener {
    /**
     * @param rendererPerformanceData the renderer's performance counters at the time
     */
    void onLowPerformanceReported(@Nonnull RendererPerformanceData rendererPerformanceData);
}
