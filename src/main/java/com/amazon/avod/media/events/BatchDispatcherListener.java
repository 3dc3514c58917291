/*
 * Fans each dispatcher callback out to every producer in an injected set: initialize calls each
 * producer's initialize, and each new-batch notification calls each producer's produce. The set is
 * stored as given, so the getter returns the very instance the constructor received.
 */
package com.amazon.avod.media.events;

import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Listener class for creating new batches of {@link MediaEvent} objects.
 */
public class BatchDispatcherListener implements BatchDispatcher {

    private final Set<MediaEventProducer> mMediaEventProducers;

    /**
     * @param mediaEventProducers The Set of all possible (and allowed) {@link MediaEventProducer}
     *                            instances.
     */
    @Inject
    public BatchDispatcherListener(@Nonnull final Set<MediaEventProducer> mediaEventProducers) {
        mMediaEventProducers = Preconditions.checkNotNull(mediaEventProducers, "mediaEventProducers");
    }

    @Override
    public void onNewBatchCreated() {
        // Producers run in the set's own iteration order, and one that throws ends the loop,
        // skipping the rest for this batch.
        for (final MediaEventProducer mediaEventProducer : mMediaEventProducers) {
            mediaEventProducer.produce();
        }
    }

    @Override
    public void initialize() {
        for (final MediaEventProducer mediaEventProducer : mMediaEventProducers) {
            mediaEventProducer.initialize();
        }
    }

    @Override
    @Nonnull
    public Set<MediaEventProducer> getMediaEventProducers() {
        return mMediaEventProducers;
    }
}
