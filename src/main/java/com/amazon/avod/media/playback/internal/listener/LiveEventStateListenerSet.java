package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.LiveEventStateListener;

import java.util.Set;

/**
 * This implements a set of {@link LiveEventStateListener} objects that can be notified together
 * and it implements {@link LiveEventStateListener}, so implements the same interface.
 */
public class LiveEventStateListenerSet extends EventListenerSet<LiveEventStateListener> implements LiveEventStateListener {

    @Override
    public void onEventEnd() {
        Set<LiveEventStateListener> listeners = this.getListeners();
        // The set is held fixed while each listener hears that the event ended. With no listeners
        // registered this does nothing.
        synchronized(listeners) {
            for (LiveEventStateListener listener : listeners) {
                listener.onEventEnd();
            }
        }
    }
}
