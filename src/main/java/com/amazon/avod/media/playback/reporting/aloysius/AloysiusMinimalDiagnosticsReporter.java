package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Reports diagnostic events to Aloysius minimally.
 */
public class AloysiusMinimalDiagnosticsReporter implements MediaEventReporter {
    /**
     * The {@link MediaEventQueue} we will add events to.
     */
    private final MediaEventQueue mMediaEventQueue;

    /**
     * Constructor.
     *
     * @param mediaEventQueue The {@link MediaEventQueue} we will add events to.
     */
    public AloysiusMinimalDiagnosticsReporter(@Nonnull final MediaEventQueue mediaEventQueue) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
    }

    @Override
    public void initialize() {
    }

    @Override
    public void terminate() {
    }

    /**
     * Reports a diagnostic event.
     *
     * @param event the diagnostic event
     */
    public void reportDiagnosticEvent(@Nonnull final AloysiusDiagnosticEvent event) {
        // The event goes to the queue without a context and without a null check here. initialize
        // and terminate do nothing, because nothing is registered.
        mMediaEventQueue.add(event);
    }
}
