package tv.belsario.homeos.discovery

/**
 * Devices can be read on demand through devices or pushed to registered listeners.
 */
interface HomeDiscovery {

    /**
     * Return a list of HomeDevice found on the network.
     */
    val devices: List<HomeDevice>

    /**
     * Add a listener for device discovery updates.
     */
    fun addHomeDiscoveryListener(listener: HomeDiscoveryListener)


    /**
     * Remove a listener for device discovery updates.
     */
    fun removeHomeDiscoveryListener(listener: HomeDiscoveryListener)
}
