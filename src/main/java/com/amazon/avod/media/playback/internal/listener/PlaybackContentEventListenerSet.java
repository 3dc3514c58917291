/*
 * Broadcasts content metadata and content-downloaded events to every registered
 * PlaybackContentEventListener, letting the set act as a single listener. Each method locks the
 * set returned by the base class and calls the same method on each member.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackContentEventListener;

import java.util.Set;

/**
 * {@link EventListenerSet} implementation for managing {@link PlaybackContentEventListener} listeners.
 */
public class PlaybackContentEventListenerSet extends EventListenerSet<PlaybackContentEventListener> implements PlaybackContentEventListener {

    @Override
    public void onContentMetadataAvailable(final VideoResolution[] availableResolutions, final double bitrateBpsSinceTitlePlaybackStart) {
        Set<PlaybackContentEventListener> listeners = this.getListeners();
        synchronized(listeners) {
            for (PlaybackContentEventListener listener : listeners) {
                // The same resolutions array is handed to every listener, so a change one listener
                // makes to its elements is visible to those called after it.
                listener.onContentMetadataAvailable(availableResolutions, bitrateBpsSinceTitlePlaybackStart);
            }
        }
    }

    @Override
    public void onContentDownloaded() {
        Set<PlaybackContentEventListener> listeners = this.getListeners();
        synchronized(listeners) {
            for (PlaybackContentEventListener listener : listeners) {
                listener.onContentDownloaded();
            }
        }
    }
}
