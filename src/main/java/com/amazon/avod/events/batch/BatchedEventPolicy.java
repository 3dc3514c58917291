package com.amazon.avod.events.batch;

import com.amazon.avod.events.DefaultEventPolicy;
import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventResponse;
import com.amazon.avod.events.EventType;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link DefaultEventPolicy} for {@link BatchedEvent} type {@link Event}s which
 * reports the batch event and its children on success and deletes both together.
 */
public class BatchedEventPolicy extends DefaultEventPolicy {

    private final EventType mChildEventType;

    public BatchedEventPolicy(@Nonnull final EventType childType) {
        super();
        this.mChildEventType = Preconditions.checkNotNull(childType, "childEventType");
    }

    public BatchedEventPolicy(@Nonnull final EventType childType, final int defaultDelay) {
        super(defaultDelay);
        this.mChildEventType = Preconditions.checkNotNull(childType, "childEventType");
    }

    /**
     * With 10 children of which 7 are unexpired, this reports 7 child successes, 3 Expired
     * failures and 1 batch success, all with the batch's retry count.
     */
    @Override
    protected void reportSuccess(final Event event, final EventPersistance eventPersistance) {
        BatchedEvent batchEvent = (BatchedEvent) event;

        final List<EventData> allChild = batchEvent.getChildEvents(eventPersistance);
        final List<EventData> unexpiredChild = batchEvent.getUnexpiredChildEvents(eventPersistance);
        final int childSkipped = allChild.size() - unexpiredChild.size();

        final int retryCount = event.getRetryCount();

        // Unexpired children succeeded
        mProfiler.onEventSuccess(mChildEventType, retryCount, unexpiredChild.size());
        // Expired children are reported as failures
        mProfiler.onEventFailure(mChildEventType, EventResponse.FAILURE_CATEGORY_EXPIRED, retryCount, childSkipped);
        // The batch event itself succeeded
        mProfiler.onEventSuccess(event.getType(), retryCount, 1);
    }

    @Override
    protected void reportFailure(Event event, String errorCode, EventPersistance eventPersistance) {
        super.reportFailure(event, errorCode, eventPersistance);
    }

    /**
     * Ensures that both the batch and its child are deleted.
     * @return
     *      {@code true} only if the batched event <i>and</i> all of its children were
     *      successfully deleted from the supplied {@link EventPersistance}.
     */
    @Override
    protected boolean deleteEvent(final Event event, final EventPersistance eventPersistance) {
        // Deletion is attempted for every child even after one fails. The batch itself is deleted
        // regardless, and the result is then false.
        boolean keepingChildren = false;

        BatchedEvent batchedEvent = ensureBatchedEvent(event);
        // Children are read before the batch is deleted, since the batch body is what lists their
        // IDs.
        List<EventData> childEvents = batchedEvent.getChildEvents(eventPersistance);

        for (EventData childEvent : childEvents) {
            if (!eventPersistance.deleteEvent(childEvent)) {
                keepingChildren = true;
            }
        }
        return (eventPersistance.deleteEvent(event) && !keepingChildren);
    }

    private static BatchedEvent ensureBatchedEvent(final Event event) {
        // Throws IllegalStateException for any event that is not a BatchedEvent.
        Preconditions.checkState(event instanceof BatchedEvent, "Not a BatchedEvent; was %s.", event.getClass());
        return (BatchedEvent) event;
    }

}
