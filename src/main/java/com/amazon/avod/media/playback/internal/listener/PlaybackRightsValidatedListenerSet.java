package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.PlaybackRightsValidatedListener;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This implements a set of {@link PlaybackRightsValidatedListener} objects that can be notified together
 * and it implements PlaybackRightsValidatedListener, so implements the same interface.
 */
public class PlaybackRightsValidatedListenerSet extends EventListenerSet<PlaybackRightsValidatedListener> implements PlaybackRightsValidatedListener {

    /**
     * The liveId may be null and is passed through, so each listener must accept a null liveId.
     * The titleId is annotated non-null but not checked here.
     */
    @Override
    public void onPlaybackRightsValidated(@Nonnull final String titleId, @Nullable final String liveId) {
        Set<PlaybackRightsValidatedListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackRightsValidatedListener listener : listeners) {
                listener.onPlaybackRightsValidated(titleId, liveId);
            }
        }
    }

}
