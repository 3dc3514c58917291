package com.amazon.avod.playback.event.playback;

/**
 * An empty event that alerts clients that ad playback has started
 */
public class AdStartEvent {
    /**
     * This event carries no data; receiving it is the whole signal.
     */
    public AdStartEvent() {
    }
}
