/*
 * Forwards playback lifecycle and seek callbacks to each listener returned by getListeners() of
 * the SetListenerProxy base. Each method loops over the listeners and calls the same method with
 * the same arguments, so the proxy adds no filtering or reordering of its own. Because it
 * implements PlaybackStateEventListener itself, it can be registered as a single listener that
 * fans events out.
 */
package com.amazon.video.sdk.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;

/**
 * Proxy listener for {@link PlaybackStateEventListener}.
 */
public class PlaybackStateEventListenerProxy extends SetListenerProxy<PlaybackStateEventListener>
        implements PlaybackStateEventListener {

    @Override
    public void onStart(final PlaybackEventContext eventContext) {
        // With no listeners registered the loop does nothing, and an exception from one listener
        // ends it before the remaining listeners are called.
        for (PlaybackStateEventListener listener : getListeners()) {
            listener.onStart(eventContext);
        }
    }

    @Override
    public void onStop(final PlaybackEventContext eventContext) {
        for (PlaybackStateEventListener listener : getListeners()) {
            listener.onStop(eventContext);
        }
    }

    @Override
    public void onResume(final PlaybackEventContext eventContext) {
        for (PlaybackStateEventListener listener : getListeners()) {
            listener.onResume(eventContext);
        }
    }

    @Override
    public void onPause(final PlaybackEventContext eventContext) {
        for (PlaybackStateEventListener listener : getListeners()) {
            listener.onPause(eventContext);
        }
    }

    @Override
    public void onSeekStart(final TimeSpan fromPosition, final PlaybackEventContext eventContext) {
        for (PlaybackStateEventListener listener : getListeners()) {
            listener.onSeekStart(fromPosition, eventContext);
        }
    }

    @Override
    public void onSeekEnd(final PlaybackEventContext eventContext) {
        for (PlaybackStateEventListener listener : getListeners()) {
            listener.onSeekEnd(eventContext);
        }
    }

    @Override
    public void onRestartSuccess() {
        // Unlike the other callbacks, restart success carries no PlaybackEventContext, so only the
        // call itself is forwarded.
        for (PlaybackStateEventListener listener : getListeners()) {
            listener.onRestartSuccess();
        }
    }
}
