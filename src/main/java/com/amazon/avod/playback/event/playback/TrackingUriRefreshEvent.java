package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;

/**
 * Event that's fired when a tracking URI refresh was triggered.
 */
public class TrackingUriRefreshEvent extends PlaybackEvent {

    /**
     * Carries only the playback position at which the tracking URI refresh was triggered.
     */
    public TrackingUriRefreshEvent(@Nonnull final TimeSpan playbackPosition) {
        super(playbackPosition);
    }
}
