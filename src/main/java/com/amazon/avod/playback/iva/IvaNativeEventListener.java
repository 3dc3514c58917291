package com.amazon.avod.playback.iva;

import com.amazon.avod.ads.api.ivanative.IvaNativeEventEndInfo;
import com.amazon.avod.ads.api.ivanative.IvaNativeEventStartInfo;

import javax.annotation.Nonnull;

/**
 * Callback pair for IVA native events. Each start has matching info delivered on end.
 */
public interface IvaNativeEventListener {
    /**
     * Called when an IVA native event starts.
     */
    void onIvaNativeEventStart(@Nonnull final IvaNativeEventStartInfo ivaNativeEventStartInfo);

    /**
     * Called when an IVA native event ends.
     */
    void onIvaNativeEventEnd(@Nonnull final IvaNativeEventEndInfo ivaNativeEventEndInfo);
}
