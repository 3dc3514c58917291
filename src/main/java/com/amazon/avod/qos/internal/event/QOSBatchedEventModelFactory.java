/*
 * Creates the batched QOS events that send grouped child events. Every event it creates gets the
 * same config, retry policy and batch helper, so all batches built here follow one set of limits.
 */
package com.amazon.avod.qos.internal.event;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.PlayerEventType;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.events.batch.BatchedEventPolicy;
import com.amazon.avod.qos.internal.QOSEventConfig;

/**
 * Factory for constructing QOSBatchedEvents
 */
public class QOSBatchedEventModelFactory implements EventModelFactory {

    private final QOSEventConfig mEventConfig;
    private final BatchedEventPolicy mEventPolicy;
    private final BatchedEventHelper mBatchedEventHelper;

    public QOSBatchedEventModelFactory() {
        mEventConfig = QOSEventConfig.INSTANCE;
        // The policy is tied to the QOS event type, and its retry limit comes from the shared
        // config.
        mEventPolicy = new BatchedEventPolicy(PlayerEventType.QOS, mEventConfig.getMaxRetries());
        mBatchedEventHelper = new BatchedEventHelper(mEventConfig);
    }

    @Override
    public QOSBatchedEvent createEvent(final EventData eventData) {
        // Each call wraps the given data in a new event, and the factory holds no state that
        // changes between calls.
        return new QOSBatchedEvent(eventData, mEventPolicy, mBatchedEventHelper, mEventConfig);
    }
}
