package com.amazon.avod.playback.event.playback;

/**
 * An empty event that alerts clients that an ad has completed playback
 */
public class AdCompletedEvent {

    /**
     * This event carries no data; receiving it is the whole signal.
     */
    public AdCompletedEvent() {
    }
}
