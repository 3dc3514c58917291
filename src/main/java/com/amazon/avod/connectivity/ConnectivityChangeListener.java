package com.amazon.avod.connectivity;

import javax.annotation.Nonnull;

/**
 * Called by {@link NetworkConnectionManager} when the network connection changes.
 */
public interface ConnectivityChangeListener {
    /**
     * @param oldNetworkInfo The network before the change.
     * @param newNetworkInfo The network after the change.
     */
    void onConnectionChange(@Nonnull DetailedNetworkInfo oldNetworkInfo, @Nonnull DetailedNetworkInfo newNetworkInfo);
}
