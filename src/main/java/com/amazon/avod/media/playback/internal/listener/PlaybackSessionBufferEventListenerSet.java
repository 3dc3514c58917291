/*
 * Broadcasts buffering start, progress and end events to every registered
 * PlaybackSessionBufferEventListener, letting the set be registered as one listener. Each method
 * locks the set returned by the base class and calls the matching method on every member with its
 * arguments unchanged.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This implements a set of {@link PlaybackSessionBufferEventListener} objects that can be notified together
 * and it implements PlaybackSessionBufferEventListener, so implements the same interface.
 */
public class PlaybackSessionBufferEventListenerSet extends EventListenerSet<PlaybackSessionBufferEventListener> implements PlaybackSessionBufferEventListener {
    @Override
    public void onBufferStart(@Nonnull final PlaybackBufferEventType bufferEventType,
                              @Nonnull final PlaybackEventContext playbackEventContext,
                              @Nullable final BufferingAnalysis bufferingAnalysis) {
        Set<PlaybackSessionBufferEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackSessionBufferEventListener listener : listeners) {
                // The analysis may be null per its annotation and reaches each listener as null;
                // this method supplies no default.
                listener.onBufferStart(bufferEventType, playbackEventContext, bufferingAnalysis);
            }
        }
    }

    /**
     * The deprecated progress callback is still forwarded to every listener, so listeners that
     * implement it keep receiving percentages.
     */
    @Override
    @Deprecated
    public void onBufferProgress(final float bufferPercentage) {
        Set<PlaybackSessionBufferEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            for (PlaybackSessionBufferEventListener listener : listeners) {
                listener.onBufferProgress(bufferPercentage);
            }
        }
    }

    @Override
    public void onBufferEnd(final PlaybackBufferEventType bufferEventType, final PlaybackEventContext playbackEventContext) {
        Set<PlaybackSessionBufferEventListener> listeners = this.getListeners();
        synchronized (listeners) {
            // An exception thrown by one listener leaves the loop, so listeners later in the
            // iteration do not learn that buffering ended.
            for (PlaybackSessionBufferEventListener listener : listeners) {
                listener.onBufferEnd(bufferEventType, playbackEventContext);
            }
        }
    }
}
