/*
 * Registers the three QOS event types with the event manager, so each type's stored data is turned
 * into the right event object. Plain QOS events are added to a batch, batched events send their
 * group in one request, and immediate events are sent alone. Nothing is registered until
 * initialize is called.
 */
package com.amazon.avod.qos.internal.event;

import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.PlayerEventType;
import com.amazon.avod.media.framework.MediaComponent;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Defines the mapping of event types to event model producers.
 */
@Singleton
public class QosEventModelMediaComponent implements MediaComponent {

    private final EventManager mEventManager;
    private final QOSBatchedEventModelFactory mBatchedFactory;
    private final QOSImmediateEventModelFactory mImmediateFactory;
    private final QOSEventModelFactory mModelFactory;

    /**
     * The injected constructor uses the shared event manager and new factories, while the other
     * constructor lets callers pass their own.
     */
    @Inject
    public QosEventModelMediaComponent() {
        this(EventManager.getInstance(),
                new QOSBatchedEventModelFactory(),
                new QOSImmediateEventModelFactory(),
                new QOSEventModelFactory());
    }

    public QosEventModelMediaComponent(final EventManager eventManager,
                                       final QOSBatchedEventModelFactory batchedFactory,
                                       final QOSImmediateEventModelFactory immediateFactory,
                                       final QOSEventModelFactory modelFactory) {
        mEventManager = eventManager;
        mBatchedFactory = batchedFactory;
        mImmediateFactory = immediateFactory;
        mModelFactory = modelFactory;
    }

    @Override
    public void initialize() {
        // The plain QOS type maps to the factory whose events only add themselves to a batch and
        // never send anything.
        mEventManager.registerEventType(PlayerEventType.QOS, mModelFactory);
        mEventManager.registerEventType(PlayerEventType.QOS_BATCHED, mBatchedFactory);
        mEventManager.registerEventType(PlayerEventType.QOS_IMMEDIATE, mImmediateFactory);
    }
}
