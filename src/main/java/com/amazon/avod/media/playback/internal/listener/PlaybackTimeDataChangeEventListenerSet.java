package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackTimeDataEventListener;

import java.util.Set;

/**
 * This implements a set of {@link PlaybackTimeDataEventListener} objects that can be notified together
 * and it implements PlaybackTimeDataEventListener, so implements the same interface.
 */
public class PlaybackTimeDataChangeEventListenerSet extends EventListenerSet<PlaybackTimeDataEventListener> implements PlaybackTimeDataEventListener {

    /**
     * The duration is forwarded unchanged in seconds. No conversion or range check is done here.
     */
    @Override
    public void onTimeDataChange(final long durationSeconds) {
        Set<PlaybackTimeDataEventListener> listeners = this.getListeners();
        // Holding the set's monitor keeps membership fixed while each listener is told.
        synchronized (listeners) {
            for (PlaybackTimeDataEventListener listener : listeners) {
                listener.onTimeDataChange(durationSeconds);
            }
        }
    }
}
