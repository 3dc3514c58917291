package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;

/**
 * Posted when preroll has completed.
 */
public class PrerollCompleteEvent extends PlaybackEvent {
    public PrerollCompleteEvent() {
        // Event time is read at construction, so it nearly equals the epoch timestamp.
        super(TimeSpan.now());
    }
}
