package com.amazon.avod.events;

import javax.annotation.Nonnull;

/**
 * An event data object that can be queued and processed.
 */
public interface Event extends EventData {
    /**
     * Defines the behavior of the event when it is queued.
     */
    boolean queue(@Nonnull EventPersistance eventPersistance);

    /**
     * Get the {@link EventPolicy} that will handle the actions once the event is processed.
     */
    @Nonnull
    EventPolicy getPolicy();

    /**
     * Implements the actions the event takes during processing. The {@link EventPolicy} will decide what to do with this
     * based on the success or failure of the action.
     */
    @Nonnull
    EventResponse process(@Nonnull EventPersistance eventPersistance);
}
