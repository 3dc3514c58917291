package com.amazon.avod.events;

import javax.annotation.Nonnull;

/**
 * Events of deprecated type that should be ignored and deleted from persistence (in the {@link
 * EventPolicy}).
 */
public class DeprecatedEvent extends AbstractEvent implements Event {

    public DeprecatedEvent(final EventData eventData) {
        // With max retries 0, a failure is never retried, though process always succeeds.
        this(eventData, new DefaultEventPolicy(0));
    }

    DeprecatedEvent(final EventData eventData, final EventPolicy eventPolicy) {
        super(eventData, eventPolicy);
    }

    /**
     * Sends an immediate success that will delete this events from persistence.
     */
    @Override
    @Nonnull
    public EventResponse process(final EventPersistance eventPersistance) {
        // Success makes the policy delete the row and report a success.
        return EventResponse.forSuccess();
    }
}
