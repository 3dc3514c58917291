/*
 * Saves events straight into the given persistence. After processing, it deletes or keeps each
 * event according to its response and reports outcomes to the profiler. Retriable failures are
 * retried until the event's retry count reaches the configured maximum.
 */
package com.amazon.avod.events;

import com.amazon.avod.events.perf.EventManagerProfiler;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Default implementation for {@link EventPolicy}
 *
 * This implementation will persist the event into the passed in {@link EventPersistance} and will
 * retry failed events
 */
public class DefaultEventPolicy implements EventPolicy {

    /**
     * Default maximum retries; a policy built with 0, as DeprecatedEvent does, drops an event on
     * its first retriable failure.
     */
    public static final int NUM_RETRIES = 3;
    private static final String FAILURE_RETRY_LIMIT = "RetryLimit";
    private final int mMaxRetries;

    protected final EventManagerProfiler mProfiler;

    public DefaultEventPolicy() {
        this(NUM_RETRIES);
    }

    public DefaultEventPolicy(final int maxRetries) {
        this(EventManagerProfiler.getInstance(), maxRetries);
    }

    /**
     * Package-private so a profiler can be injected in place of the shared instance.
     */
    DefaultEventPolicy(@Nonnull final EventManagerProfiler profiler, final int maxRetries) {
        this.mProfiler = Preconditions.checkNotNull(profiler);
        this.mMaxRetries = maxRetries;
    }

    @Override
    public boolean persistEvent(final Event event, final EventPersistance eventPersistance) {
        return eventPersistance.persistEvent(event);
    }

    @Override
    public void onResponse(@Nonnull final EventResponse eventResponse, @Nonnull final Event event, @Nonnull final EventPersistance eventPersistance) {
        // A skipped event is left stored as is, with no retry counted and nothing reported.
        if (eventResponse.getResponseCode() == EventResponse.ResponseCode.SKIPPED) {
            return;
        }

        if (eventResponse.getResponseCode() == EventResponse.ResponseCode.SUCCESS) {
            deleteEvent(event, eventPersistance);
            reportSuccess(event, eventPersistance);
        } else if (eventResponse.getResponseCode() == EventResponse.ResponseCode.FAILED) {
            // With maxRetries 3, counts 0, 1 and 2 are each incremented and saved, and a retriable
            // failure at count 3 deletes the event and reports RetryLimit, so it runs at most four
            // times.
            if (eventResponse.getFailureType() == EventResponse.FailureType.RETRIABLE && event.getRetryCount() < mMaxRetries) {
                // simply update count
                event.incrementRetryCount();
                // The event already has an id, so the persistence rewrites its stored row with the
                // new count rather than inserting.
                persistEvent(event, eventPersistance);
            } else if (eventResponse.getFailureType() == EventResponse.FailureType.RETRIABLE) {
                // exceeding retry limit
                deleteEvent(event, eventPersistance);
                reportFailure(event, FAILURE_RETRY_LIMIT, eventPersistance);
            } else {
                // non-retriable
                deleteEvent(event, eventPersistance);
                // Non-retriable failures are deleted at once and reported with the response's own
                // failure category.
                reportFailure(event, eventResponse.getFailureCategory(), eventPersistance);
            }
        } else {
            // Any other response code always throws IllegalStateException here.
            Preconditions.checkState(false, "Unknown reponse code %s", eventResponse.getResponseCode());
        }
    }

    protected void reportSuccess(final Event event, final EventPersistance eventPersistance) {
        mProfiler.onEventSuccess(event.getType(), event.getRetryCount(), 1);
    }

    protected void reportFailure(final Event event, final String failure, final EventPersistance eventPersistance) {
        mProfiler.onEventFailure(event.getType(), failure, event.getRetryCount(), 1);
    }

    protected boolean deleteEvent(final Event event, final EventPersistance eventPersistance) {
        return eventPersistance.deleteEvent(event);
    }
}
