/*
 * Event with no fields; its type alone signals that an ad break loaded.
 */
package com.amazon.avod.playback.event.playback;

/**
 * Event signaling that the ad player has loaded an ad break and is ready to play it.
 */
public class AdPlaybackLoadedEvent {
    public AdPlaybackLoadedEvent() {
    }
}
