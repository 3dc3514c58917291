/*
 * Relays each ad playback event, loaded, paused, playing and completed, to every listener held by
 * the SetListenerProxy base; all four methods share one loop shape.
 */
package com.amazon.video.sdk.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playback.PlaybackAdStateChangeListener;

/**
 * Proxy listener for {@link PlaybackAdStateChangeListener}: every event fans out to all listeners.
 */
public class PlaybackAdStateChangeListenerProxy extends SetListenerProxy<PlaybackAdStateChangeListener>
        implements PlaybackAdStateChangeListener {

    @Override
    public void onAdPlaybackLoaded() {
        // Listeners are called in the order getListeners yields; if one throws, the rest miss this
        // event.
        for (PlaybackAdStateChangeListener listener : getListeners()) {
            listener.onAdPlaybackLoaded();
        }
    }

    @Override
    public void onAdPlaybackPaused() {
        for (PlaybackAdStateChangeListener listener : getListeners()) {
            listener.onAdPlaybackPaused();
        }
    }

    @Override
    public void onAdPlaybackPlaying() {
        for (PlaybackAdStateChangeListener listener : getListeners()) {
            listener.onAdPlaybackPlaying();
        }
    }

    @Override
    public void onAdPlaybackCompleted() {
        for (PlaybackAdStateChangeListener listener : getListeners()) {
            listener.onAdPlaybackCompleted();
        }
    }
}
