package com.amazon.avod.connectivity;

import javax.annotation.Nonnull;

import java.util.concurrent.ExecutorService;

/**
 * A {@link ConnectivityChangeListener} that {@link NetworkConnectionManager} hands its event
 * executor when it is registered, for listeners that deliver their work on it.
 */
public abstract class ConnectionChangeListener implements ConnectivityChangeListener {
    /**
     * Called when the listener is registered, before any change is delivered. Listeners that run
     * work on the manager's event executor keep it here; the default needs none.
     *
     * @param executor The executor network events are delivered on.
     */
    public void initialize(@Nonnull final ExecutorService executor) {
        // No state to set up by default.
    }
}
