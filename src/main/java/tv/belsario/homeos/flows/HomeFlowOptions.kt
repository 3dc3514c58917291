package tv.belsario.homeos.flows

import tv.belsario.homeos.discovery.HomeDevice

/**
 * Holds the target device and a mutable untyped context. The context is left out of equals and
 * hashCode.
 */
data class HomeFlowOptions(val device: HomeDevice? = null) {
    var context: Any? = null
}
