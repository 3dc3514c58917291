package com.amazon.avod.events;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface of a factory which handles creating the corresponding concrete event model for a given event 
 * data {@link EventData}.
 */
public interface EventModelFactory {

    /*
     * Creates an Event for the given database row. This returns null if an event cannot be created.
     */
    @Nullable
    Event createEvent(@Nonnull EventData eventData);
}
