package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Resume event is sent when playback is resumed (from paused state).
 */
public class ResumeEvent extends PlaybackEvent {

    /**
     * Construct a ResumeEvent.
     *
     * @param creationTime The time when the event was created.
     */
    public ResumeEvent(@Nonnull final TimeSpan creationTime) {
        // Like PauseEvent, carries only its creation time and no consumption ID.
        super(creationTime);
    }

}
