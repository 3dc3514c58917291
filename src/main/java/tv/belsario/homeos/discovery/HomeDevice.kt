/*
 * Plain holder of one discovered screen device. Its id is private and can be read only through
 * getDeviceId.
 */
package tv.belsario.homeos.discovery

/**
 * A screen device as HomeDiscovery reports it: its id, descriptive names and type.
 */
class HomeDevice(
    private val deviceId: String?,
    val friendlyName: String?,
    val modelName: String?,
    val modelNumber: String?,
    val manufacturer: String?,
    val type: HomeDeviceType
) {
    fun getDeviceId(): String? = deviceId
}
