package com.amazon.avod.media.events;

import com.amazon.avod.media.events.model.MediaEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface used to report {@link MediaEvent}s.
 * To report an instance of a MediaEvent, invoke {@link #addMediaEvent(MediaEvent, MediaEventContext)}.
 * A MediaEventContext can also be set via {@link #setMediaEventContext(MediaEventContext)}.
 */
public interface MediaEventReporter {

    /**
     * Has no default, unlike the event methods, so every implementation must provide it, as it
     * must terminate().
     */
    void initialize();

    /**
     * Add a new instance of MediaEvent to the {@link MediaEventReporter}.
     *
     * @param mediaEvent A instance of {@link MediaEvent} to report.
     * @param mediaEventContext an optional context for the event
     */
    default void addMediaEvent(@Nonnull final MediaEvent mediaEvent, @Nullable MediaEventContext mediaEventContext) {}

    /**
     * Gets the MediaEventContext associated with this MediaEventReporter.
     *
     * @return the MediaEventContext, or {@code null} if there is none
     */
    @Nullable
    default MediaEventContext getMediaEventContext() {
        // By default no context is kept. Unless overridden, setMediaEventContext and addMediaEvent
        // do nothing and this returns null.
        return null;
    }

    /**
     * Sets a context for the {@link MediaEvent}s added to this {@link MediaEventReporter}
     *
     * @param mediaEventContext The context to attach
     */
    default void setMediaEventContext(final @Nonnull MediaEventContext mediaEventContext) {}

    /**
     * Called to terminate/close the {@link MediaEventReporter} and any associated resources.
     */
    void terminate();
}
