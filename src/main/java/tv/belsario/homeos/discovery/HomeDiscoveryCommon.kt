/*
 * Base for HomeDiscovery sources that keeps a listener list without duplicates. It calls subscribe
 * only when the first listener arrives and unsubscribe only when the last one leaves.
 */
package tv.belsario.homeos.discovery

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listener bookkeeping for HomeDiscovery implementations: the source is subscribed while at least
 * one listener is registered, and notifyDiscoveryListeners sends each listener the current list.
 */
abstract class HomeDiscoveryCommon : HomeDiscovery {

    private val listeners = CopyOnWriteArrayList<HomeDiscoveryListener>()

    override fun addHomeDiscoveryListener(listener: HomeDiscoveryListener) {
        // addIfAbsent returns false for a listener already present, so adding the same one twice
        // never subscribes again; a size of 1 marks the first listener.
        if (listeners.addIfAbsent(listener) && listeners.size == 1) {
            subscribe()
        }
    }

    override fun removeHomeDiscoveryListener(listener: HomeDiscoveryListener) {
        // Removing a listener that was never added returns false and so never unsubscribes.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            unsubscribe()
        }
    }

    protected fun notifyDiscoveryListeners() {
        // devices is read once, so every listener in this pass gets the same list even if the
        // source changes while the loop runs.
        val current = devices
        for (listener in listeners) {
            listener.onDeviceListUpdate(current)
        }
    }

    /** Starts watching the device source. */
    protected abstract fun subscribe()

    /** Stops watching the device source. */
    protected abstract fun unsubscribe()
}
