package com.amazon.avod.media.framework.event;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/** Convenient class for all event objects that need local event dispatching. */
public abstract class EventDispatcher {
    /**
     * Mirrors what is registered on mBus so each listener is registered or unregistered on the bus
     * at most once; Guava's EventBus.unregister throws IllegalArgumentException for a listener it
     * does not hold.
     */
    private final Set<Object> mListeners = new HashSet<Object>();
    private final Set<EventDispatcher> mEventDispatchers = new HashSet<EventDispatcher>();
    private final EventBus mBus;

    protected EventDispatcher(final EventBus bus) {
        mBus = bus;
    }

    /** @see EventBus#unregister */
    public void unregisterEventBusHandler(final Object listener) {
        synchronized (mListeners) {
            // Unknown or already removed listeners are ignored rather than reaching mBus.
            if (!mListeners.contains(listener)) {
                return;
            }
            mListeners.remove(listener);
            mBus.unregister(listener);
        }
    }

    /** @see EventBus#register */
    public void registerEventBusHandler(final Object listener) {
        synchronized (mListeners) {
            if (mListeners.contains(listener)) {
                return;
            }
            mListeners.add(listener);
            mBus.register(listener);
        }
    }

    /** @see EventBus#post */
    public void postEvent(final Object event) {
        synchronized (mListeners) {
            // With no local listeners the bus is skipped, so Guava never posts a DeadEvent for
            // this event.
            if (!mListeners.isEmpty()) {
                mBus.post(event);
            }
        }

        // Child dispatchers receive every event after the local listeners, recursively, while this
        // lock is held. Two dispatchers registered with each other would recurse without end.
        synchronized (mEventDispatchers) {
            for (final EventDispatcher eventDispatcher : mEventDispatchers) {
                eventDispatcher.postEvent(event);
            }
        }
    }

    /**
     * Unregisters all handlers and all registered event dispatchers.
     *
     * @see EventBus#unregister(Object)
     */
    public void shutdown() {
        // Unregisters each tracked listener from the bus, then forgets child dispatchers without
        // shutting them down.
        synchronized (mListeners) {
            for (final Object object : mListeners) {
                mBus.unregister(object);
            }
            mListeners.clear();
        }

        synchronized (mEventDispatchers) {
            mEventDispatchers.clear();
        }
    }

    /**
     * Registers an {@link EventDispatcher} for this event dispatcher. The calling object must remember to call
     * {@link #unregisterEventBus(EventDispatcher)} when the object should stop receiving events, to avoid leaking the
     * calling object.
     *
     * @param eventDispatcher
     *            The {@link EventDispatcher} to be registered for this event dispatcher.
     */
    public void registerEventBus(@Nonnull final EventDispatcher eventDispatcher) {
        Preconditions.checkNotNull(eventDispatcher, "eventDispatcher");
        synchronized (mEventDispatchers) {
            // Registering the same dispatcher twice is a no-op, so it still receives each event
            // once.
            if (mEventDispatchers.contains(eventDispatcher)) {
                return;
            }
            mEventDispatchers.add(eventDispatcher);
        }
    }

    /**
     * Unregisters an {@link EventDispatcher} previously registered with this event dispatcher. The caller should call
     * this method for every previously registered {@link EventDispatcher} to stop receiving events.
     *
     * @param eventDispatcher
     *            The {@link EventDispatcher} to be unregistered for this event dispatcher.
     */
    public void unregisterEventBus(@Nonnull final EventDispatcher eventDispatcher) {
        Preconditions.checkNotNull(eventDispatcher, "eventDispatcher");
        synchronized (mEventDispatchers) {
            if (!mEventDispatchers.contains(eventDispatcher)) {
                return;
            }
            mEventDispatchers.remove(eventDispatcher);
        }
    }
}
