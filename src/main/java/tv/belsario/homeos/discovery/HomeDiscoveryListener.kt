package tv.belsario.homeos.discovery

/**
 * Receives the complete new list each time, not only the changes.
 */
interface HomeDiscoveryListener {
    /**
     * Whenever the list of devices on the network changes, this function will be called with
     * the new list of devices.
     */
    fun onDeviceListUpdate(devices: List<HomeDevice>)
}
