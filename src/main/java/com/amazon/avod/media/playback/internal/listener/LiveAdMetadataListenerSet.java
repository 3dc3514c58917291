/*
 * Forwards live ad metadata updates and flush messages to every registered LiveAdMetadataListener,
 * acting as one listener itself. Both methods iterate the base class's listener set while holding
 * its monitor, and only the update path checks its argument for null first.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.ads.api.live.FlushMetadataMessage;
import com.amazon.avod.ads.api.live.LiveAdMetadata;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.LiveAdMetadataListener;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This implements a set of {@link LiveAdMetadataListener} objects that can be notified together
 * and it implements {@link LiveAdMetadataListener}, so implements the same interface.
 */
public class LiveAdMetadataListenerSet extends EventListenerSet<LiveAdMetadataListener> implements LiveAdMetadataListener {
    @Override
    public void onUpdateLiveAdMetadata(@Nonnull final LiveAdMetadata metadata) {
        // Checked before locking, so a null metadata object throws without taking the set's lock
        // or notifying anyone.
        Preconditions.checkNotNull(metadata, "liveAdMetadata can't be null");
        Set<LiveAdMetadataListener> listeners = this.getListeners();
        // The lock is held across every listener call, so a slow listener delays any other code
        // that synchronizes on this set object.
        synchronized(listeners) {
            for (LiveAdMetadataListener listener : listeners) {
                listener.onUpdateLiveAdMetadata(metadata);
            }
        }
    }

    @Override
    public void onFlushLiveAdMetadata(@Nonnull final FlushMetadataMessage message) {
        // The message goes to each listener as given, with no null check in this method.
        Set<LiveAdMetadataListener> listeners = this.getListeners();
        synchronized(listeners) {
            for (LiveAdMetadataListener listener : listeners) {
                listener.onFlushLiveAdMetadata(message);
            }
        }
    }
}
