package com.amazon.avod.events;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface for storing and retrieving events. 
 * 
 * <p>The Android implementation of this is an SQL database.
 */
public interface EventPersistance {

    /** @return true if the event was saved. */
    boolean persistEvent(final EventData eventData);

    ///////////////////////////////////////////
    // Methods for Reading Events
    ///////////////////////////////////////////
    
    /**
     * Gets events based on the supplied query request.
     * 
     * @param request
     *            Query request
     * @return a list of EventData, or null if the query is invalid
     */
    @Nullable
    List<EventData> getEvents(final EventQueryRequest request);

    /** @return the event corresponding to the given EventId or null if an error occurred. */
    @Nullable
    EventData getEvent(final long eventId);
    
    /** @return the total size of all events with the given ids. */
    long getTotalEventsSize(final Collection<Long> eventIds);

    ///////////////////////////////////////////
    // Methods for Deleting/Cleaning Events
    ///////////////////////////////////////////
    void cleanUpEvents();

    /** @return true if the event was deleted. */
    boolean deleteEvent(final EventData eventData);

    /**
     * Blocking method that attempts to delete the events from storage for the provided account and profile.
     * 
     * @param accountDirectedId
     *            The account whose events are deleted.
     * @param profileDirectedId
     *            The profile whose events are deleted.
     * @return True if the delete operation was able to delete all events for the provided account
     *         and profile.
     */
    boolean deleteEvents(@Nonnull final String accountDirectedId,
                         @Nullable final String profileDirectedId);
    
}
