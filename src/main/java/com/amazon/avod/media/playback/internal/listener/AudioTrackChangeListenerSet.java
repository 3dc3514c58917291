/*
 * Fans audio track change callbacks out to every registered AudioTrackChangeListener, so the set
 * can itself be registered wherever one listener is expected. Each method fetches the listener set
 * from the base class and calls the same method on each member while holding that set's monitor.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.google.common.base.Optional;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Implements a set of {@link AudioTrackChangeListener} objects that can be notified
 * together and it implements AudioTrackChangeListener, so implements the same interface.
 */
public class AudioTrackChangeListenerSet extends EventListenerSet<AudioTrackChangeListener> implements AudioTrackChangeListener {
    @Override
    public void onAudioTrackChangeStarted(@Nonnull final Optional<String> oldLanguageMarkerId, @Nonnull final Optional<String> newLanguageMarkerId) {
        Set<AudioTrackChangeListener> listeners = this.getListeners();
        // Any other code that synchronizes on this same set object waits until every listener has
        // returned. A listener that throws stops the loop, so later listeners miss the event.
        synchronized (listeners) {
            for (AudioTrackChangeListener listener : listeners) {
                // Both optional marker ids go through unchanged, so an absent id reaches each
                // listener as absent.
                listener.onAudioTrackChangeStarted(oldLanguageMarkerId, newLanguageMarkerId);
            }
        }
    }

    @Override
    public void onAudioTrackChangeCompleted(@Nonnull final Status status) {
        Set<AudioTrackChangeListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (AudioTrackChangeListener listener : listeners) {
                listener.onAudioTrackChangeCompleted(status);
            }
        }
    }
}
