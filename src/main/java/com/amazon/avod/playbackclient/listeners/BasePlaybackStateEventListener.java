/*
 * Implements every playback state callback as an empty method, so a subclass overrides only the
 * events it handles and inherits no-ops for the rest, including onRestartSuccess, which takes no
 * event context.
 */
package com.amazon.avod.playbackclient.listeners;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;

/**
 * A {@link PlaybackStateEventListener} whose callbacks do nothing, for listeners that need only some of them.
 */
public class BasePlaybackStateEventListener implements PlaybackStateEventListener {

    @Override
    public void onStart(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onStop(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onResume(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onPause(final PlaybackEventContext playbackEventContext) {
    }

    /**
     * The seek destination is ignored here; a subclass that needs it must override this method.
     */
    @Override
    public void onSeekStart(final TimeSpan destinationPosition, final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
    }

    @Override
    public void onRestartSuccess() {
    }
}
