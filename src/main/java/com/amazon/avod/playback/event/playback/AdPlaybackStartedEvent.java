/*
 * Event with no fields; its type alone signals that ad playback started.
 */
package com.amazon.avod.playback.event.playback;

/**
 * Event signaling that ad playback has started.
 */
public class AdPlaybackStartedEvent {
    public AdPlaybackStartedEvent() {
    }
}
