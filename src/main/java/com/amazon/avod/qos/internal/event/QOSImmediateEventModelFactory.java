/*
 * Creates QOS events that are sent on their own with a form body built from their JSON. They all
 * share one config and one retry policy.
 */
package com.amazon.avod.qos.internal.event;

import com.amazon.avod.events.DefaultEventPolicy;
import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventModelFactory;
import com.amazon.avod.events.EventPolicy;
import com.amazon.avod.qos.internal.QOSEventConfig;

/**
 * Factory for constructing QOSImmediateEvents
 */
public class QOSImmediateEventModelFactory implements EventModelFactory {

    private final QOSEventConfig mEventConfig;
    private final EventPolicy mImmediateEventPolicy;

    public QOSImmediateEventModelFactory() {
        mEventConfig = QOSEventConfig.INSTANCE;
        // The retry limit is the same config value the batched factory reads, but it is held in a
        // default policy rather than a batched one.
        mImmediateEventPolicy = new DefaultEventPolicy(mEventConfig.getMaxRetries());
    }

    @Override
    public Event createEvent(final EventData eventData) {
        return new QOSImmediateEvent(eventData, mImmediateEventPolicy, mEventConfig);
    }
}
