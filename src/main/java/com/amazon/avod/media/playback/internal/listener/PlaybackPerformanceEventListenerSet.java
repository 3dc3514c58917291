/*
 * Hands each low-performance report, unchanged and possibly null, to every listener registered in
 * the set. The set can therefore be passed wherever one listener is expected.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackPerformanceReport;

import javax.annotation.Nullable;

/**
 * This implements a set of {@link PlaybackPerformanceEventListener} objects that can be notified
 * together and it implements PlaybackPerformanceEventListener, so implements the same interface.
 */
public class PlaybackPerformanceEventListenerSet extends EventListenerSet<PlaybackPerformanceEventListener>
        implements PlaybackPerformanceEventListener {
    @Override
    public void onLowPerformance(@Nullable final PlaybackPerformanceReport report) {
        // Listeners run one after another on the caller's thread, in the order getListeners gives.
        // An exception from one leaves the loop and skips the rest.
        for (final PlaybackPerformanceEventListener listener : this.getListeners()) {
            listener.onLowPerformance(report);
        }
    }
}
