/*
 * Event with no fields; its type alone signals that ad playback completed.
 */
package com.amazon.avod.playback.event.playback;

/**
 * Event signaling that ad playback has completed.
 */
public class AdPlaybackCompletedEvent {
    public AdPlaybackCompletedEvent() {
    }
}
