/*
 * Event with no fields; its type alone signals that ad playback stopped.
 */
package com.amazon.avod.playback.event.playback;

/**
 * Event signaling that ad playback has stopped (the ad break was left).
 */
public class AdPlaybackStoppedEvent {
    public AdPlaybackStoppedEvent() {
    }
}
