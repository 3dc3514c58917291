/*
 * Reads the current connection type and the Wi-Fi and cellular signal strengths once, at
 * construction, and stores them as a Sonar Network event. deconstruct then reports only the
 * strength that matches the connection type, together with the type, so a map never carries both
 * strengths. A NONE connection or an unavailable reading gives an empty map.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.NetworkPropertyAccessor
import com.amazon.pvsonaractionservice.ConnectionType
import com.amazon.pvsonaractionservice.metricType

/**
 * Class to collect and deconstruct metrics for distinguishing connection type and retrieving relevant signal strength.
 */
class SignalStrengthEvent constructor(connectionManager: NetworkConnectionManager,
                                               networkPropertyAccessor: NetworkPropertyAccessor,
                                               pollingTimeoutInMilliseconds: Long) :
    SonarEvent(SonarEventType.Network) {

    val connectionType: ConnectionType
    val wifiSignalStrength: Int
    val cellularSignalStrength: Int

    init {
        // The manager's type string is split on hyphens and only its first part is checked:
        // "WIFI-x" becomes WIFI, "MOBILE-x" becomes CELLULAR, and a null string or any other
        // prefix becomes NONE.
        val connectionInfo = connectionManager.connectionType?.split("-")
        connectionType = when (connectionInfo?.get(0)) {
            "MOBILE" -> ConnectionType.CELLULAR
            "WIFI" -> ConnectionType.WIFI
            else -> ConnectionType.NONE
        }

        wifiSignalStrength = connectionManager.signalStrength
        // Both strengths are read even though at most one will be reported, and the cellular read
        // is given pollingTimeoutInMilliseconds.
        cellularSignalStrength = networkPropertyAccessor.getCellularSignalStrength(pollingTimeoutInMilliseconds)
    }

    override fun deconstruct() : Map<metricType, Any?> {
        val eventParameters: MutableMap<metricType, Any?> = HashMap()

        // A strength of -1 is treated as no reading, so a cellular connection at -1 yields no
        // entries, not even CONNECTION_TYPE. The two checks can never both pass because
        // connectionType holds a single value.
        if (connectionType == ConnectionType.CELLULAR && cellularSignalStrength != -1) {
            eventParameters[metricType.CELLULAR_SIGNAL_STRENGTH] = cellularSignalStrength
            eventParameters[metricType.CONNECTION_TYPE] = connectionType
        }

        if (connectionType == ConnectionType.WIFI && wifiSignalStrength != -1) {
            eventParameters[metricType.WIFI_SIGNAL_STRENGTH] = wifiSignalStrength
            eventParameters[metricType.CONNECTION_TYPE] = connectionType
        }

        return eventParameters
    }

    companion object : SonarEventCompanionObject {
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS

        private val DEVICE_METRICS: Set<metricType> = setOf(
                metricType.WIFI_SIGNAL_STRENGTH,
                metricType.CELLULAR_SIGNAL_STRENGTH,
                metricType.CONNECTION_TYPE
        )
    }
}
