/*
 * Resubmits a bootstrap task to a scheduled executor each time the network changes to full access,
 * once initialize has marked the listener ready.
 */
package com.amazon.avod.sonarclientsdk.platform

import com.amazon.avod.connectivity.ConnectionChangeListener
import com.amazon.avod.connectivity.DetailedNetworkInfo
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapTask
import com.google.common.base.Preconditions
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Internal class to listen to network connection changes.
 *
 */

class PrivateConnectionChangeListener (
        val scheduledExecutorService : ScheduledThreadPoolExecutor,
        val bootstrapTask : BootstrapTask
        ) : ConnectionChangeListener() {

    var isInitialized = false;

    fun initialize() {
        isInitialized = true;
    }

    override fun onConnectionChange(from: DetailedNetworkInfo, to: DetailedNetworkInfo) {
        // A change that arrives before initialize throws IllegalStateException instead of being
        // dropped silently.
        Preconditions.checkState(isInitialized,"onConnectionChange should not be called before initialization")
        if (to.hasFullNetworkAccess()) {
            // Runs as soon as the executor allows, with no delay.
            scheduledExecutorService.submit(bootstrapTask as Runnable)
        }
    }
}
