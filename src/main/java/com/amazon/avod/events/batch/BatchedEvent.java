package com.amazon.avod.events.batch;

import com.amazon.avod.events.Event;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventPersistance;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * An {@link Event} that stands for a batch of child events sent together.
 */
public interface BatchedEvent extends Event {
    /**
     * @return every child event of the batch
     */
    @Nonnull
    List<EventData> getChildEvents(@Nonnull EventPersistance eventPersistance);

    /**
     * @return the child events of the batch that have not expired
     */
    @Nonnull
    List<EventData> getUnexpiredChildEvents(@Nonnull EventPersistance eventPersistance);
}
