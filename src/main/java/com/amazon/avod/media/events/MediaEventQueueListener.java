package com.amazon.avod.media.events;

import javax.annotation.Nonnull;

/**
 * A {@link MediaEventQueueListener} is registered with a {@link MediaEventQueue} to be notified
 * of new events.
 */
public interface MediaEventQueueListener  {

    /**
     * Called when a new event is added to the {@link MediaEventQueue}.
     */
    void newEvent(@Nonnull final MediaEventQueue.PersistentMediaEvent persistentMediaEvent);
}
