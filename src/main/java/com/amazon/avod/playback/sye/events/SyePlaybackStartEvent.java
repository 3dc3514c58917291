/*
 * Playback-start event that adds no state of its own; the given time span is passed straight to
 * PlaybackEvent.
 */
package com.amazon.avod.playback.sye.events;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Event representing the playback start.
 */
public class SyePlaybackStartEvent extends PlaybackEvent {
    public SyePlaybackStartEvent(@Nonnull final TimeSpan timespan) {
        super(timespan);
    }
}
