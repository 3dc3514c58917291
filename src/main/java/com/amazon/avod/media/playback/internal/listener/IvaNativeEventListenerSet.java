/*
 * Broadcasts IVA native event start and end notifications to every registered
 * IvaNativeEventListener, letting the set stand in for a single listener. Each method rejects a
 * null info object first, then calls the matching method on each listener returned by the base
 * class, without taking a lock.
 */
package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.ads.api.ivanative.IvaNativeEventEndInfo;
import com.amazon.avod.ads.api.ivanative.IvaNativeEventStartInfo;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.playback.iva.IvaNativeEventListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This implements a set of {@link IvaNativeEventListener} objects that can be notified together
 * and it implements IvaNativeEventListener, so implements the same interface.
 */
public class IvaNativeEventListenerSet extends EventListenerSet<IvaNativeEventListener> implements IvaNativeEventListener {
    @Override
    public void onIvaNativeEventStart(@Nonnull final IvaNativeEventStartInfo ivaNativeEventStartInfo) {
        // The check runs before the loop, so a null argument throws NullPointerException and no
        // listener is notified at all.
        Preconditions.checkNotNull(ivaNativeEventStartInfo, "ivaLiveEventStartInfo can't be null");
        // Every listener gets the same info instance, in the returned set's iteration order; an
        // exception from one ends the loop for the rest.
        for (IvaNativeEventListener listener : this.getListeners()) {
            listener.onIvaNativeEventStart(ivaNativeEventStartInfo);
        }
    }

     @Override
    public void onIvaNativeEventEnd(@Nonnull final IvaNativeEventEndInfo ivaNativeEventEndInfo) {
         // As with start, null is rejected before any listener sees the event.
         Preconditions.checkNotNull(ivaNativeEventEndInfo, "ivaLiveEventEndInfo can't be null");
         for (IvaNativeEventListener listener : this.getListeners()) {
             listener.onIvaNativeEventEnd(ivaNativeEventEndInfo);
         }
     }

}
