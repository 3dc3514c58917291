package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event sent when a content session reaches the "loaded" state, i.e. the content has been fully prepared and is
 * ready for playback (ideally from the start).
 */
public class PlaybackLoadedEvent extends PlaybackEvent {

    /**
     * Construct a PlaybackLoadedEvent.
     *
     * @param creationTime The time when the event was created.
     */
    public PlaybackLoadedEvent(final @Nonnull TimeSpan creationTime) {
        // Passes a null consumption ID to the superclass; use the two-argument form when the event
        // must refer to a specific consumption.
        this(creationTime, null);
    }

    /**
     * Construct a PlaybackLoadedEvent.
     *
     * @param creationTime  The time when the event was created.
     * @param consumptionId The consumption ID for which this event refers.
     */
    public PlaybackLoadedEvent(final @Nonnull TimeSpan creationTime, final @Nullable String consumptionId) {
        super(creationTime, consumptionId);
    }

}
