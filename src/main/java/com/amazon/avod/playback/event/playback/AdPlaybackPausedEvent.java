/*
 * Event with no fields; its type alone signals that ad playback paused.
 */
package com.amazon.avod.playback.event.playback;

/**
 * Event signaling that ad playback has paused.
 */
public class AdPlaybackPausedEvent {
    public AdPlaybackPausedEvent() {
    }
}
