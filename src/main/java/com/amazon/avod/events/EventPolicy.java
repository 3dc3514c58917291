package com.amazon.avod.events;

import javax.annotation.Nonnull;

/**
 * The policy of an event, which allows for handling the policy-specific behaviors around
 * event queuing and processing.
 */
public interface EventPolicy {
    
    /**
     * Method that allows for the policy specific behavior to occur when the responsible 
     * model has processed an event.
     * 
     * @param eventResponse
     *            The response from the processing of the event
     * @param event
     *            The event object which was processed
     * @param eventPersistance
     *            The underlying persistence of events
     */
    void onResponse (@Nonnull final EventResponse eventResponse, 
                     @Nonnull final Event event,
                     @Nonnull final EventPersistance eventPersistance);

    /**
     * Method that determines if a given event should be persisted or if it should be simply 
     * terminated without processing/persisting the event.
     * 
     * @param event
     *            The event that may be queued.
     * @param persistance
     *            The underlying persistence of events
     * @return True, if the event should be persisted; false otherwise
     */
    boolean persistEvent(@Nonnull final Event event, @Nonnull final EventPersistance persistance);
}
