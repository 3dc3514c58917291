/*
 * Relays ad playback state changes (loaded, paused, playing, completed) to each registered
 * PlaybackAdStateChangeListener, so the set can be registered as one listener. Every method
 * follows the same pattern: take the listener set from the base class, lock its monitor, and call
 * the matching no-argument method on each member. Listeners see events in the order the caller
 * invokes these methods; the set adds no ordering or state of its own.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackAdStateChangeListener;

import java.util.Set;

/**
 * This implements a set of {@link PlaybackAdStateChangeListener} objects that can be notified together
 * and it implements {@link PlaybackAdStateChangeListener}, so implements the same interface.
 */
public class PlaybackAdStateChangeListenerSet extends EventListenerSet<PlaybackAdStateChangeListener> implements PlaybackAdStateChangeListener
{
    @Override
    public void onAdPlaybackLoaded() {
        Set<PlaybackAdStateChangeListener> listeners = this.getListeners();
        // Holding the monitor for the whole loop makes any other code that synchronizes on this
        // set object wait until every listener has handled the event.
        synchronized (listeners) {
            for (PlaybackAdStateChangeListener listener : listeners) {
                listener.onAdPlaybackLoaded();
            }
        }
    }

    @Override
    public void onAdPlaybackPaused() {
        Set<PlaybackAdStateChangeListener> listeners = this.getListeners();
        // Each call notifies every listener again; the set does not remember whether a pause was
        // already sent.
        synchronized (listeners) {
            for (PlaybackAdStateChangeListener listener : listeners) {
                listener.onAdPlaybackPaused();
            }
        }
    }

    @Override
    public void onAdPlaybackPlaying() {
        Set<PlaybackAdStateChangeListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackAdStateChangeListener listener : listeners) {
                listener.onAdPlaybackPlaying();
            }
        }
    }

    @Override
    public void onAdPlaybackCompleted() {
        Set<PlaybackAdStateChangeListener> listeners = this.getListeners();
        // If a listener throws, the exception leaves this method and any listeners not yet reached
        // are not told the ad completed.
        synchronized (listeners) {
            for (PlaybackAdStateChangeListener listener : listeners) {
                listener.onAdPlaybackCompleted();
            }
        }
    }
}
