/*
 * Relays both failure calls with their reason to every listener held by the SetListenerProxy base.
 */
package com.amazon.video.sdk.avod.playbackclient.control;

import com.amazon.avod.listeners.SetListenerProxy;

import javax.annotation.Nonnull;

/**
 * Proxy listener for {@link PlaybackSpeedScrubResultListener}: every event fans out to all
 * listeners.
 */
public class PlaybackSpeedScrubResultListenerProxy extends SetListenerProxy<PlaybackSpeedScrubResultListener>
        implements PlaybackSpeedScrubResultListener {

    @Override
    public void onScrubFailed(@Nonnull final FailureReason reason) {
        // Each listener is called in turn in the order getListeners yields; an exception from one
        // ends the loop for that event.
        for (PlaybackSpeedScrubResultListener listener : getListeners()) {
            listener.onScrubFailed(reason);
        }
    }

    @Override
    public void onCommitFailed(@Nonnull final FailureReason reason) {
        for (PlaybackSpeedScrubResultListener listener : getListeners()) {
            listener.onCommitFailed(reason);
        }
    }
}
