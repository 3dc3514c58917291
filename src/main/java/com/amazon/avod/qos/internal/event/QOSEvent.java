package com.amazon.avod.qos.internal.event;

import com.amazon.avod.events.AbstractEvent;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.EventResponse;
import com.amazon.avod.events.batch.BatchedEventHelper;

/**
 * This class represents a QOS event for playback.  It does not get emitted or sent, but instead is batched together
 * with other playback qos events into a QOSBatchedEvent, which is then emitted.
 */
public class QOSEvent extends AbstractEvent {

    private final BatchedEventHelper mBatchedEventHelper;

    public QOSEvent(final EventData eventData, final EventPolicy eventPolicy, final BatchedEventHelper batchedEventHelper) {
        super(eventData, eventPolicy);
        mBatchedEventHelper = batchedEventHelper;
    }

    /**
     * Never sent on its own: it hands itself to the batch helper and always reports skipped, so
     * its data reaches the server only inside a batched event's metrics array.
     */
    @Override
    public EventResponse process(final EventPersistance persistance) {
        mBatchedEventHelper.addToBatchedEvent(persistance, this);

        return EventResponse.forSkipped();
    }
}
