/*
 * Relays the start and completion of an audio track change to every listener of the
 * SetListenerProxy base, with the arguments unchanged.
 */
package com.amazon.video.sdk.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Proxy listener for {@link AudioTrackChangeListener}: every event fans out to all listeners.
 */
public class AudioTrackChangeListenerProxy extends SetListenerProxy<AudioTrackChangeListener>
        implements AudioTrackChangeListener {

    @Override
    public void onAudioTrackChangeStarted(@Nonnull final Optional<String> fromTrackIdOrName,
                                          @Nonnull final Optional<String> toTrackIdOrName) {
        // The from and to Optionals are the same objects for every listener; one listener that
        // throws stops the loop for the rest.
        for (AudioTrackChangeListener listener : getListeners()) {
            listener.onAudioTrackChangeStarted(fromTrackIdOrName, toTrackIdOrName);
        }
    }

    @Override
    public void onAudioTrackChangeCompleted(@Nonnull final Status status) {
        for (AudioTrackChangeListener listener : getListeners()) {
            listener.onAudioTrackChangeCompleted(status);
        }
    }
}
