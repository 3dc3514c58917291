package com.amazon.avod.events.proxy;

import android.os.Handler;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

/**
 * Maintains a list of listeners, and allows them all to be invoked via
 * {@link EventInvocation#invoke(Object, android.os.Handler)}.
 *
 * <p>
 * Note: Events may be sent to delegates who have since unsubscribed.
 *
 * @param <T>
 *            The listener type
 */
public class EventListenerList<T> {

    private final List<T> mListeners;

    public EventListenerList() {
        // A synchronized list locks on itself. invokeOnEach takes that same lock, so add, remove
        // and clear block while an event is being fanned out.
        mListeners = Collections.synchronizedList(Lists.<T>newArrayList());
    }

    public void add(final T listener) {
        mListeners.add(listener);
    }

    public void remove(final T listener) {
        mListeners.remove(listener);
    }

    public void clear() {
        mListeners.clear();
    }

    public void invokeOnEach(final EventInvocation eventInvocation, final Handler handler) {
        // Iterating a synchronized list needs its lock held by hand; otherwise a concurrent add or
        // remove can break the iteration.
        synchronized (mListeners) {
            for (final T listener : mListeners) {
                eventInvocation.invoke(listener, handler);
            }
        }
    }
}
