package com.amazon.avod.media.events;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Handle all new batches of {@link MediaEvent}.
 */
public interface BatchDispatcher {

    /**
     * Called when a new batch of {@link MediaEvent}(s) is created.
     */
    void onNewBatchCreated();

    /**
     * Initialize all the {@link MediaEventProducer} instances that produce diagnostic events.
     */
    void initialize();

    /**
     * @return The current set of the {@link MediaEventProducer} instances.
     */
    @Nonnull
    Set<MediaEventProducer> getMediaEventProducers();
}
