/*
 * Fans video presentation events (prepared, resources available, started, completion, error,
 * terminated) out to every registered VideoPresentationEventListener, so the set can be registered
 * wherever one listener is expected. Each method fetches the listener set from the base class,
 * holds that set's monitor while looping, and passes its arguments unchanged to the matching
 * method on each member. Most callbacks carry the presentation that raised them, so a listener can
 * tell which presentation an event belongs to.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This implements a set of {@link VideoPresentationEventListener} objects that can be notified together
 * and it implements VideoPresentationEventListener, so implements the same interface.
 */
public class VideoPresentationEventListenerSet extends EventListenerSet<VideoPresentationEventListener> implements VideoPresentationEventListener {

    @Override
    public void onCompletion(final VideoPresentation videoPresentation) {
        Set<VideoPresentationEventListener> listeners = this.getListeners();
        // Holding the monitor means any other code synchronizing on this set object waits until
        // every listener has handled completion.
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                listener.onCompletion(videoPresentation);
            }
        }
    }

    @Override
    public void onError(final VideoPresentation videoPresentation, final MediaErrorCode errorCode) {
        Set<VideoPresentationEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                // Both the presentation and the error code reach each listener as given; an
                // exception from one listener stops the loop for the rest.
                listener.onError(videoPresentation, errorCode);
            }
        }
    }

    @Override
    public void onPrepared(final VideoPresentation videoPresentation, final PlaybackDataSource dataSource) {
        Set<VideoPresentationEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                // Every listener gets the same data source reference, so state changed on it by
                // one listener is seen by those called later.
                listener.onPrepared(videoPresentation, dataSource);
            }
        }
    }

    @Override
    public void onPlaybackResourcesAvailable(final PlaybackResourcesInterface playbackResources) {
        Set<VideoPresentationEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                // Unlike the other callbacks, this one carries no presentation, only the resources
                // object.
                listener.onPlaybackResourcesAvailable(playbackResources);
            }
        }
    }

    @Override
    public void onStarted(@Nonnull final VideoPresentation videoPresentation, @Nonnull final PlaybackDataSource dataSource) {
        Set<VideoPresentationEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                // The parameters are annotated non-null but are not checked here; they are
                // forwarded exactly as received.
                listener.onStarted(videoPresentation, dataSource);
            }
        }
    }

    @Override
    public void onTerminated() {
        Set<VideoPresentationEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                // Termination carries no arguments, and each call notifies every listener again
                // without recording that it already happened.
                listener.onTerminated();
            }
        }
    }
}
