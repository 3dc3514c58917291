/*
 * Wraps a type name. As a data class, two instances with equal strings are equal.
 */
package tv.belsario.homeos.discovery

/**
 * The type of a HomeDevice, named by the config type name of its device type.
 */
data class HomeDeviceType(val value: String) {
    companion object {
        fun ofValue(value: String): HomeDeviceType = HomeDeviceType(value)
    }
}
