/*
 * Event with no fields; its type alone signals that ad playback is playing.
 */
package com.amazon.avod.playback.event.playback;

/**
 * Event signaling that ad playback is playing (started or resumed).
 */
public class AdPlaybackPlayingEvent {
    public AdPlaybackPlayingEvent() {
    }
}
