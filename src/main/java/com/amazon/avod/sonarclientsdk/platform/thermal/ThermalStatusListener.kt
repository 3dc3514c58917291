/*
 * Mirrors the platform's thermal status codes into the SDK's ThermalStatus enum and keeps the
 * latest value for polling.
 */
package com.amazon.avod.sonarclientsdk.platform.thermal

import android.os.PowerManager
import com.amazon.pvsonaractionservice.ThermalStatus

class ThermalStatusListener : PowerManager.OnThermalStatusChangedListener {

    /**
     * Stays NONE until the first callback arrives.
     */
    var thermalStatus: ThermalStatus = ThermalStatus.THERMAL_STATUS_NONE

    /**
     * Called by the power manager once DeviceStatusReader.initialize has registered this listener.
     */
    override fun onThermalStatusChanged(status: Int) {
        // Codes outside the seven known levels are ignored, so the last recognized status is kept.
        when (status) {
            PowerManager.THERMAL_STATUS_NONE -> thermalStatus = ThermalStatus.THERMAL_STATUS_NONE
            PowerManager.THERMAL_STATUS_LIGHT -> thermalStatus = ThermalStatus.THERMAL_STATUS_LIGHT
            PowerManager.THERMAL_STATUS_MODERATE -> thermalStatus = ThermalStatus.THERMAL_STATUS_MODERATE
            PowerManager.THERMAL_STATUS_SEVERE -> thermalStatus = ThermalStatus.THERMAL_STATUS_SEVERE
            PowerManager.THERMAL_STATUS_CRITICAL -> thermalStatus = ThermalStatus.THERMAL_STATUS_CRITICAL
            PowerManager.THERMAL_STATUS_EMERGENCY -> thermalStatus = ThermalStatus.THERMAL_STATUS_EMERGENCY
            PowerManager.THERMAL_STATUS_SHUTDOWN -> thermalStatus = ThermalStatus.THERMAL_STATUS_SHUTDOWN
            else -> return
        }
    }
}
