/*
 * Creates the single QOS events that are never sent themselves but are added to a batch instead.
 * All of them share one policy and one batch helper built on the shared config.
 */
package com.amazon.avod.qos.internal.event;

import com.amazon.avod.events.DefaultEventPolicy;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.events.batch.BatchedEventHelper;
import com.amazon.avod.qos.internal.QOSEventConfig;

/**
 * Factory for constructing QOSEvents
 */
public class QOSEventModelFactory implements EventModelFactory {

    private final EventPolicy mEventPolicy;
    private final BatchedEventHelper mBatchedEventHelper;

    public QOSEventModelFactory() {
        // Zero retries are passed because these events' process step only adds them to a batch and
        // returns skipped.
        mEventPolicy = new DefaultEventPolicy(0);
        mBatchedEventHelper = new BatchedEventHelper(QOSEventConfig.INSTANCE);
    }

    @Override
    public QOSEvent createEvent(final EventData eventData) {
        return new QOSEvent(eventData, mEventPolicy, mBatchedEventHelper);
    }
}
