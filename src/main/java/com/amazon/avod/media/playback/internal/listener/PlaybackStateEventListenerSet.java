/*
 * Relays playback state changes (start, stop, pause, resume, seek start and end, restart success)
 * to each registered PlaybackStateEventListener, so the set can be registered wherever one
 * listener is expected. All seven methods share one pattern: fetch the listener set from the base
 * class, lock its monitor for the whole loop, and call the matching method on each member. The set
 * neither checks nor reorders events, so listeners see them exactly in the order callers invoke
 * these methods, even if that order is unusual.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;

import java.util.Set;

/**
 * This implements a set of {@link PlaybackStateEventListener} objects that can be notified together
 * and it implements PlaybackStateEventListener, so implements the same interface.
 */
public class PlaybackStateEventListenerSet extends EventListenerSet<PlaybackStateEventListener> implements PlaybackStateEventListener {
    @Override
    public void onStart(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = this.getListeners();
        // Other code that synchronizes on this same set object waits until every listener has
        // handled the start.
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                listener.onStart(playbackEventContext);
            }
        }
    }

    @Override
    public void onStop(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // A listener that throws ends the loop, so listeners later in the iteration are
                // not told playback stopped.
                listener.onStop(playbackEventContext);
            }
        }
    }

    @Override
    public void onResume(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                listener.onResume(playbackEventContext);
            }
        }
    }

    @Override
    public void  onPause(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // The same context object is passed to every listener, so a change one listener
                // makes to it is visible to those called after it.
                listener.onPause(playbackEventContext);
            }
        }
    }

    @Override
    public void onSeekStart(final TimeSpan destinationPosition, final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // The destination position is forwarded as given; this method does not compare it
                // with the current position or validate it.
                listener.onSeekStart(destinationPosition, playbackEventContext);
            }
        }
    }

    @Override
    public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
        Set<PlaybackStateEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // Seek end carries only the context, so a listener that needs the destination must
                // keep it from the matching seek start.
                listener.onSeekEnd(playbackEventContext);
            }
        }
    }

    @Override
    public void onRestartSuccess() {
        Set<PlaybackStateEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackStateEventListener listener : listeners) {
                // Each call notifies every listener again; nothing records that a restart was
                // already reported.
                listener.onRestartSuccess();
            }
        }
    }

}
