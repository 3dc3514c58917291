package com.amazon.avod.media.events.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * The EnvelopMediaEvent contains metadata around a MediaEvent including:
 * - "sequence": the sequence number of the MediaEvent.
 * - "timestamp": a timestamp in milliseconds for the MediaEvent.
 * - "_type": the type of the wrapped MediaEvent.
 * - "reltime": a monotonic clock reading in milliseconds taken at creation.
 *
 * The payload is represented by "body".
 */
public class MediaEventEnvelop {
    protected final long mSequence;
    protected final long mTimestamp;
    protected final long mRelativeTimeInMillis;
    protected final MediaEvent mMediaEvent;

    /**
     * Create a new MediaEventEnvelop from a {@link MediaEvent}
     * and a sequence, using the current time as the timestamp.
     *
     * @param sequence the non-negative sequence number of the MediaEvent.
     * @param mediaEvent the {@link MediaEvent} instance contain the payload.
     */
    public MediaEventEnvelop(@Nonnegative final long sequence, @Nonnull final MediaEvent mediaEvent) {
        // The timestamp comes from the wall clock, which can be changed, so consecutive envelopes
        // may carry decreasing timestamps.
        this(
                sequence,
                System.currentTimeMillis(),
                mediaEvent);
    }

    /**
     * Creates a new MediaEventEnvelop from a {@link MediaEvent}, a sequence,
     * and timestamp.
     *
     * @param sequence the non-negative sequence number of the MediaEvent.
     * @param timestampInMillis the non-negative timestamp in milliseconds.
     * @param mediaEvent the {@link MediaEvent} instance contain the payload.
     */
    public MediaEventEnvelop(@Nonnegative final long sequence,
                             @Nonnegative final long timestampInMillis,
                             @Nonnull final MediaEvent mediaEvent) {
        // A negative sequence throws IllegalArgumentException before any field is assigned.
        Preconditions.checkArgument(sequence >= 0, "sequence must be non-negative");
        mSequence = sequence;

        Preconditions.checkArgument(timestampInMillis >= 0, "timestamp must be non-negative");
        mTimestamp = timestampInMillis;

        // This is read at construction even when the timestamp was passed in, so reltime marks
        // when the envelope was built. It has an arbitrary origin and is only comparable with
        // other readings in the same process. For example, 5,000,000,000 ns becomes 5000.
        mRelativeTimeInMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime());

        // getType calls into the event, so a null event is rejected here rather than failing later
        // at serialization.
        Preconditions.checkNotNull(mediaEvent, "mediaEvent");
        mMediaEvent = mediaEvent;
    }

    @Nonnegative
    public long getSequence() {
        return mSequence;
    }

    @Nonnegative
    public long getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("reltime")
    public long getRelativeTimeInMillis() {
        return mRelativeTimeInMillis;
    }

    @JsonProperty("_type")
    @Nonnull
    public MediaEvent.MediaEventType getType() {
        // The type is read from the wrapped event on every call, not stored.
        return mMediaEvent.getMediaEventType();
    }

    @JsonProperty("body")
    @Nonnull
    public MediaEvent getMediaEvent() {
        return mMediaEvent;
    }
}
