/*
 * Manages one listener's registration on at most one EventDispatcher at a time. bind and release
 * are synchronized on the instance, so a bus change and a release cannot interleave.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.media.framework.event.EventDispatcher;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base of the QoS listeners: subscribes the listener's handlers to an event bus on
 * {@link #bind(EventDispatcher)} and unsubscribes them on {@link #release()}.
 */
public abstract class QosEventListenerBase {
    private EventDispatcher mEventBus;

    /**
     * Registers this listener's handlers on the event bus. A listener bound to another bus is
     * released from it first.
     */
    public synchronized void bind(@Nonnull final EventDispatcher eventBus) {
        Preconditions.checkNotNull(eventBus, "eventBus");
        // Rebinding to the same bus skips the unregister and registers this listener again.
        if (mEventBus != null && mEventBus != eventBus) {
            mEventBus.unregisterEventBusHandler(this);
        }
        mEventBus = eventBus;
        mEventBus.registerEventBusHandler(this);
    }

    /**
     * Unregisters this listener's handlers from the bus it was bound to, if any.
     */
    public synchronized void release() {
        if (mEventBus != null) {
            mEventBus.unregisterEventBusHandler(this);
            // Clearing the field makes a second release do nothing.
            mEventBus = null;
        }
    }
}
