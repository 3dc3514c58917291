package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A wrapper class for the events which need to include a time stamp.
 */
public class PlaybackEvent {
    /**
     * Caller-supplied time at which the event happened, as distinct from mEpochTimeStamp, which is
     * taken at construction.
     */
    private final TimeSpan mEventTimeStamp;
    /** The time at which this event object was created. */
    private final TimeSpan mEpochTimeStamp;
    /**
     * Optional consumption ID associated with the event.
     */
    private final String mConsumptionId;

    public PlaybackEvent(@Nonnull final TimeSpan eventTimeStamp) {
        // The one-argument form always leaves the consumption ID null.
        this(eventTimeStamp, null);
    }

    public PlaybackEvent(@Nonnull final TimeSpan eventTimeStamp,
                         @Nullable final String consumptionId) {
        this.mEventTimeStamp = Preconditions.checkNotNull(eventTimeStamp, "eventTimeStamp");
        // Taken from the clock, not the argument, so it reflects object creation even when the
        // event time is ZERO or in the past.
        this.mEpochTimeStamp = TimeSpan.now();
        this.mConsumptionId = consumptionId;
    }

    /**
     * Get the time at which this event object was created.
     *
     * @return The time at which the event was created.
     */
    @Nonnull
    public TimeSpan getEpochTimeStamp() {
        return mEpochTimeStamp;
    }

    /**
     * Get the time stamp supplied when the event was constructed.
     *
     * @return The time at which the event occurred.
     */
    @Nonnull
    public TimeSpan getEventTimeStamp() {
        return mEventTimeStamp;
    }

    /**
     * Get the consumption ID (if any)
     *
     * @return The consumption ID
     */
    @Nullable
    public String getConsumptionId() { return mConsumptionId; }
}
