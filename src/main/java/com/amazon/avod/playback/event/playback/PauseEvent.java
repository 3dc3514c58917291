package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Pause event is sent when playback is paused.
 */
public class PauseEvent extends PlaybackEvent {

    /**
     * Construct a PauseEvent.
     *
     * @param creationTime The time when the event was created.
     */
    public PauseEvent(@Nonnull final TimeSpan creationTime) {
        // Carries nothing beyond the creation time held by PlaybackEvent; no consumption ID is
        // passed.
        super(creationTime);
    }

}
