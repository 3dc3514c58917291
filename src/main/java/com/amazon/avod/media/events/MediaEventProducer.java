package com.amazon.avod.media.events;

/**
 * A {@link MediaEventReporter} that creates its events itself when asked: the batch dispatcher
 * calls {@link #produce()} each time it collects events.
 */
public interface MediaEventProducer extends MediaEventReporter {
    /**
     * Creates the producer's current events and adds them to its queue.
     */
    void produce();
}
