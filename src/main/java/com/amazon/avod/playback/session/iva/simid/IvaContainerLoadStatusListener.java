package com.amazon.avod.playback.session.iva.simid;

/**
 * Listen to IVA container load status changes.
 */
public interface IvaContainerLoadStatusListener {

    /**
     * Container's load status changed.
     *
     * @param status new container load status.
     */
    void onStatusChanged(final IvaContainerLoadStatus status);
}
