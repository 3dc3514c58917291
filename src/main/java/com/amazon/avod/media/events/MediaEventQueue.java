package com.amazon.avod.media.events;

import com.amazon.avod.media.events.clientapi.EventConfig;
import com.amazon.avod.media.events.model.MediaEvent;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A queue used to submit {@link MediaEvent}s and buffer them until
 * they are retrieved.
 */
public interface MediaEventQueue {

    /**
     * Add a MediaEvent to the underlying implementation queue.
     *
     * @param mediaEvent the {@link MediaEvent} to add
     */
    void add(@Nonnull MediaEvent mediaEvent);

    /**
     * Add a MediaEvent to the underlying implementation queue.
     *
     * @param mediaEvent the {@link MediaEvent} to add
     * @param mediaEventContext an optional {@link MediaEventContext}
     */
    void add(@Nonnull MediaEvent mediaEvent, @Nullable MediaEventContext mediaEventContext);

    /**
     * Registers a {@link MediaEventQueueListener} so that it may be updated when {@link MediaEvent}
     * s are added to the queue.
     */
    void registerMediaEventQueueListener(final MediaEventQueueListener listener);

    /**
     * Deregister a {@link MediaEventQueueListener}, this will cause
     * {@link MediaEventQueueListener#newEvent(MediaEventQueue.PersistentMediaEvent)}
     * to no longer be called on it.
     */
    void deregisterMediaEventQueueListener(final MediaEventQueueListener listener);

    /**
     * @param countToPeek the number of records to return
     *
     * @return a List of at most countToPeek {@link com.amazon.avod.media.events.MediaEventQueue.PersistentMediaEvent}s
     */
    @Nonnull
    List<PersistentMediaEvent> peek(final long countToPeek);

    /**
     * Removes the persisted {@link MediaEvent}s with the given app instance id and sequence numbers.
     */
    void remove(final String mediaEventAppInstanceId, final List<Long> mediaEventsSequenceNumbers);

    /**
     * @return a count of persisted {@link MediaEvent}s
     */
    long size();

    /**
     * @return a count of persisted {@link MediaEvent}s, including those with a null app instance id
     */
    long sizeIncludingNullAppInstanceId();

    /**
     * The result is never null, even when nothing is persisted.
     */
    @Nonnull
    List<PersistentMediaEvent> bootstrap();

    /**
     * @return the number of cleared events
     */
    int clear();

    /**
     * @return the app instance id used to tag persisted {@link MediaEvent}s
     */
    @Nullable
    String getAppInstanceId();

    /**
     * Set the app instance id that is used to tag persisted {@link MediaEvent}s
     */
    void setAppInstanceId(final String appInstanceId);

    /**
     * Replaces the per-type EventConfig settings used by the queue, keyed by MediaEventType.
     */
    void setEventConfig(final Map<MediaEvent.MediaEventType, EventConfig> eventConfigMap);

    /**
     * A queued event as persisted. Sequence and timestamp are non-negative, and every other field
     * is non-null.
     */
    public interface PersistentMediaEvent {

        /**
         * Together with getAppInstanceId(), the sequence identifies the record passed to remove().
         */
        @Nonnegative
        long getSequence();

        @Nonnegative
        long getTimestamp();

        @Nonnull
        String getAppInstanceId();

        @Nonnull
        MediaEvent.MediaEventType getEventType();

        @Nonnull
        String getPayload();
    }
}
