package com.amazon.avod.connectivity;

import com.amazon.avod.util.InitializationLatch;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Adapter class to receive a callback with all the network connectivity events.
 */
public abstract class ConnectionEventListener extends ConnectionChangeListener {

    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    private ExecutorService mExecutor;

    @Override
    public synchronized void initialize(@Nonnull final ExecutorService executor) {
        if (mInitializationLatch.isInitialized()) {
            return;
        }

        mInitializationLatch.start(30L, TimeUnit.SECONDS);

        mExecutor = Preconditions.checkNotNull(executor, "executor");

        mInitializationLatch.complete();
    }

    @Override
    public final void onConnectionChange(@Nonnull final DetailedNetworkInfo oldNetworkInfo, @Nonnull final DetailedNetworkInfo newNetworkInfo) {
        // Events that arrive before initialize() are rejected, since mExecutor would still be
        // unset.
        mInitializationLatch.checkInitialized();

        // The checks run in this order, so Wi-Fi wins over WAN. A network with full access that is
        // neither Wi-Fi nor WAN, such as Ethernet, triggers no event.
        if (newNetworkInfo.hasWifiConnection() && newNetworkInfo.hasFullNetworkAccess()) {
            runWifiConnectedEvent();
        } else if (newNetworkInfo.hasWanConnection() && newNetworkInfo.hasFullNetworkAccess()) {
            runWanConnectedEvent();
        } else if (!newNetworkInfo.hasFullNetworkAccess()) {
            runDisconnectedEvent();
        }
    }

    public void runWifiConnectedEvent() {
        class WifiConnectedEvent implements Runnable {
            @Override
            public void run() {
                onWifiConnected();
            }
        }

        // The callback runs on the executor, not on the thread that delivered the change.
        mExecutor.execute(new WifiConnectedEvent());
    }

    public void runWanConnectedEvent() {
        class WanConnectedEvent implements Runnable {
            @Override
            public void run() {
                onWanConnected();
            }
        }

        mExecutor.execute(new WanConnectedEvent());
    }

    public void runDisconnectedEvent() {
        class DisconnectedEvent implements Runnable {
            @Override
            public void run() {
                onDisconnected();
            }
        }

        mExecutor.execute(new DisconnectedEvent());
    }

    /**
     * Called on the executor when a Wi-Fi network with full access is connected.
     */
    protected abstract void onWifiConnected();

    /**
     * Called on the executor when a WAN network with full access is connected.
     */
    protected abstract void onWanConnected();

    /**
     * Called on the executor when the network has no full internet access.
     */
    protected abstract void onDisconnected();
}
