/*
 * Playback event marking the end of buffering and whether the playhead was then in a cached
 * region; unlike the start event it carries no buffering analysis.
 */
package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

/**
 * Signals that the player is ending buffering
 */
public class BufferStopEvent extends PlaybackEvent {
    private final boolean mIsInCachedRegion;

    public BufferStopEvent(final TimeSpan eventTimeStamp, final boolean isInCachedRegion) {
        super(eventTimeStamp);
        this.mIsInCachedRegion = isInCachedRegion;
    }

    public boolean isInCachedRegion() {
        return mIsInCachedRegion;
    }
}
