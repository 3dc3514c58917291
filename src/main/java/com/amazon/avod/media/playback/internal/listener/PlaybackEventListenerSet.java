/*
 * Fans playback lifecycle events (prepared, resources available, started, completion, error,
 * terminated) out to every registered PlaybackEventListener, so the set can be registered wherever
 * one listener is expected. Each of the six methods gets the listener set from the base class,
 * holds its monitor for the whole loop, and forwards its arguments unchanged to the matching
 * method on each member. The class declares no fields, so all listener state lives in the base
 * class.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This implements a set of {@link PlaybackEventListener} objects that can be notified together
 * and it implements PlaybackEventListener, so implements the same interface.
 */
public class PlaybackEventListenerSet extends EventListenerSet<PlaybackEventListener> implements PlaybackEventListener {
    @Override
    public void onCompletion() {
        Set<PlaybackEventListener> listeners = this.getListeners();
        // Any other code that synchronizes on this same set object waits until every listener has
        // handled completion.
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                listener.onCompletion();
            }
        }
    }

    @Override
    public void onError(final MediaErrorCode errorCode) {
        Set<PlaybackEventListener> listeners = this.getListeners();
        // The error code is passed to each listener as given; an exception from one listener stops
        // the loop, so later listeners never see the error.
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                listener.onError(errorCode);
            }
        }
    }

    @Override
    public void onPrepared(final PlaybackDataSource dataSource) {
        Set<PlaybackEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                listener.onPrepared(dataSource);
            }
        }
    }

    @Override
    public void onPlaybackResourcesAvailable(final PlaybackResourcesInterface playbackResources) {
        Set<PlaybackEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                // The same resources object reaches every listener, so state one listener changes
                // on it is seen by those called later.
                listener.onPlaybackResourcesAvailable(playbackResources);
            }
        }
    }

    @Override
    public void onStarted(@Nonnull final PlaybackDataSource dataSource) {
        Set<PlaybackEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                listener.onStarted(dataSource);
            }
        }
    }

    @Override
    public void onTerminated() {
        Set<PlaybackEventListener> listeners = this.getListeners();
        // Each call notifies every listener again; the set does not remember that termination was
        // already delivered.
        synchronized (listeners) {
            for (PlaybackEventListener listener : listeners) {
                listener.onTerminated();
            }
        }
    }
}
