/*
 * Relays buffering start, progress and end callbacks to each listener from getListeners() of the
 * SetListenerProxy base, passing every argument through unchanged. Callers can therefore register
 * this one object as a PlaybackSessionBufferEventListener and let it fan events out.
 */
package com.amazon.video.sdk.avod.playbackclient.listeners;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Proxy listener for {@link PlaybackSessionBufferEventListener}.
 */
public class PlaybackSessionBufferEventListenerProxy extends SetListenerProxy<PlaybackSessionBufferEventListener>
        implements PlaybackSessionBufferEventListener {

    @Override
    public void onBufferStart(@Nonnull final PlaybackBufferEventType eventType,
                              @Nonnull final PlaybackEventContext context,
                              @Nullable final BufferingAnalysis bufferingAnalysis) {
        // bufferingAnalysis may be null and is passed on as is, so each listener has to handle a
        // missing analysis itself.
        for (PlaybackSessionBufferEventListener listener : getListeners()) {
            listener.onBufferStart(eventType, context, bufferingAnalysis);
        }
    }

    @Override
    public void onBufferProgress(final float progress) {
        for (PlaybackSessionBufferEventListener listener : getListeners()) {
            listener.onBufferProgress(progress);
        }
    }

    @Override
    public void onBufferEnd(final PlaybackBufferEventType eventType,
                            final PlaybackEventContext context) {
        // A listener that throws stops the loop, so later listeners in the collection miss the end
        // of buffering.
        for (PlaybackSessionBufferEventListener listener : getListeners()) {
            listener.onBufferEnd(eventType, context);
        }
    }
}
