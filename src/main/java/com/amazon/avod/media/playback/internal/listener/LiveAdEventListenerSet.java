/*
 * Relays live ad start, live ad end and AIS signal callbacks to each registered
 * LiveAdEventListener, so the set can be passed anywhere one listener is accepted. The start and
 * end methods reject a null info object before notifying anyone, and the signal method takes no
 * argument. None of the three methods locks the listener set while iterating.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.ads.api.live.LiveAdEndInfo;
import com.amazon.avod.ads.api.live.LiveAdStartInfo;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.LiveAdEventListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This implements a set of {@link LiveAdEventListener} objects that can be notified together
 * and it implements {@link LiveAdEventListener}, so implements the same interface.
 */
public class LiveAdEventListenerSet extends EventListenerSet<LiveAdEventListener> implements LiveAdEventListener {
    @Override
    public void onReceiveLiveAdStart(@Nonnull final LiveAdStartInfo liveAdStartInfo) {
        // Failing here throws NullPointerException before the loop, so no listener receives a
        // partial broadcast.
        Preconditions.checkNotNull(liveAdStartInfo, "liveAdStartInfo can't be null");
        for (LiveAdEventListener listener : this.getListeners()) {
            listener.onReceiveLiveAdStart(liveAdStartInfo);
        }
    }

    @Override
    public void onReceiveLiveAdEnd(@Nonnull final LiveAdEndInfo liveAdEndInfo) {
        // Same rule as the start event: null is rejected before any listener is called.
        Preconditions.checkNotNull(liveAdEndInfo, "liveAdEndInfo can't be null");
        for (LiveAdEventListener listener : this.getListeners()) {
            listener.onReceiveLiveAdEnd(liveAdEndInfo);
        }
    }

    @Override
    public void onReceiveAisSignal() {
        // With nothing to validate the loop runs at once; an exception from one listener still
        // ends it for the rest.
        for (LiveAdEventListener  listener : this.getListeners()) {
            listener.onReceiveAisSignal();
        }
    }
}
