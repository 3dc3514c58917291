package com.amazon.avod.playback;

import javax.annotation.Nullable;

/**
 * PlaybackPerformanceEventListener is a listener for the performance of playback.
 */
public interface PlaybackPerformanceEventListener {

    /**
     * Called when playback performs poorly.
     *
     * @param report The performance report, if any.
     */
    void onLowPerformance(@Nullable PlaybackPerformanceReport report);
}
