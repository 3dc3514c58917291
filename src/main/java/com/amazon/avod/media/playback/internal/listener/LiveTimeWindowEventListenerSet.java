package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.LiveTimeWindowEventListener;

import java.util.Set;

/**
 * This implements a set of {@link LiveTimeWindowEventListener} objects that can be notified together
 * and it implements {@link LiveTimeWindowEventListener}, so implements the same interface.
 */
public class LiveTimeWindowEventListenerSet extends EventListenerSet<LiveTimeWindowEventListener> implements LiveTimeWindowEventListener {
    /**
     * The duration is in seconds and is passed on as given. This class does no range check, so
     * zero or negative values reach listeners unchanged.
     */
    @Override
    public void onTimeWindowRestricted(final long durationInSeconds) {
        Set<LiveTimeWindowEventListener> listeners = this.getListeners();
        synchronized(listeners) {
            for (LiveTimeWindowEventListener listener : listeners) {
                listener.onTimeWindowRestricted(durationInSeconds);
            }
        }
    }
}
