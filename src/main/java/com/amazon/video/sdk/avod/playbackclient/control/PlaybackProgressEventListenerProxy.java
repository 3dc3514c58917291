/*
 * Relays each progress, speed and mode call to every listener held by the SetListenerProxy base,
 * passing the arguments through unchanged.
 */
package com.amazon.video.sdk.avod.playbackclient.control;

import com.amazon.avod.listeners.SetListenerProxy;

import javax.annotation.Nonnull;

/**
 * Proxy listener for {@link PlaybackProgressEventListener}: every event fans out to all listeners.
 */
public class PlaybackProgressEventListenerProxy extends SetListenerProxy<PlaybackProgressEventListener>
        implements PlaybackProgressEventListener {

    /**
     * Listeners are called one after another in the order getListeners yields; a listener that
     * throws stops the rest of that loop.
     */
    @Override
    public void onProgressChanged() {
        for (PlaybackProgressEventListener listener : getListeners()) {
            listener.onProgressChanged();
        }
    }

    @Override
    public void onSpeedChanged(final boolean isPlaying, final int trickPlaySpeed, final int playbackRate) {
        for (PlaybackProgressEventListener listener : getListeners()) {
            listener.onSpeedChanged(isPlaying, trickPlaySpeed, playbackRate);
        }
    }

    /**
     * Arguments keep their order: the new mode first, then the old one.
     */
    @Override
    public void onModeChanged(@Nonnull final Mode mode, @Nonnull final Mode oldMode) {
        for (PlaybackProgressEventListener listener : getListeners()) {
            listener.onModeChanged(mode, oldMode);
        }
    }
}
