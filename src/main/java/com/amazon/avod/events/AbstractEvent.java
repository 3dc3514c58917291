/*
 * Wraps an EventData delegate, forwarding its data calls, and pairs it with a required EventPolicy
 * that handles queuing; subclasses still supply process().
 */
package com.amazon.avod.events;

import com.amazon.avod.events.data.ForwardingEventData;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Implementation of the Event from a delegate EventData object.
 */
public abstract class AbstractEvent extends ForwardingEventData implements Event {

    private final EventPolicy mEventPolicy;

    public AbstractEvent(@Nonnull final EventData eventData, @Nonnull final EventPolicy eventPolicy) {
        super(eventData);
        this.mEventPolicy = Preconditions.checkNotNull(eventPolicy, "eventPolicy");
    }

    @Override
    public EventPolicy getPolicy() {
        return mEventPolicy;
    }

    @Override
    public boolean queue(final EventPersistance eventPersistance) {
        // Queuing defers to the policy, which decides how this event reaches persistence; its
        // result is returned as is.
        return mEventPolicy.persistEvent(this, eventPersistance);
    }
}
