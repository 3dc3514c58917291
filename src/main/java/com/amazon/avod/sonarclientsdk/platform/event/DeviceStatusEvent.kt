/*
 * Holds one reading of thermal state, power-save mode, and app and native memory in megabytes as a
 * Sonar DeviceStatusEvent. deconstruct walks the companion's DEVICE_METRICS set and maps each key
 * to the matching constructor value, so the keys from getDeviceMetrics and the keys in the map are
 * the same. The constructor is internal, so instances can only be created from within the module.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.ThermalStatus
import com.amazon.pvsonaractionservice.metricType

/**
 * Class to collect and deconstruct metrics for describing the device status.
 */
class DeviceStatusEvent internal constructor(private val thermalStatus: ThermalStatus,
                                             private val isPowerSaveMode: Boolean,
                                             private val appCurMemoryMB: Float,
                                             private val appMaxMemoryMB: Float,
                                             private val nativeCurMemoryMB: Float,
                                             private val nativeMaxMemoryMB: Float) :
        SonarEvent(SonarEventType.DeviceStatusEvent) {
    override fun deconstruct(): Map<metricType, Any?> {
        val eventParameters: MutableMap<metricType, Any?> = HashMap()

        // Each key in DEVICE_METRICS gets exactly one entry. THERMAL_STATUS stores
        // thermalStatus.value rather than the enum itself, the memory sizes stay Float and
        // power-save mode stays Boolean. A key added to the set without its own branch here would
        // be reported as 0.
        for (key in DEVICE_METRICS) {
            val value: Any = when(key) {
                metricType.THERMAL_STATUS ->
                    thermalStatus.value
                metricType.POWER_SAVE_MODE ->
                    isPowerSaveMode
                metricType.APP_CURRENT_MEMORY_MB ->
                    appCurMemoryMB
                metricType.APP_MAX_MEMORY_MB ->
                    appMaxMemoryMB
                metricType.NATIVE_CURRENT_MEMORY_MB ->
                    nativeCurMemoryMB
                metricType.NATIVE_MAX_MEMORY_MB ->
                    nativeMaxMemoryMB
                else -> 0
            }
            eventParameters[key] = value
        }
        return eventParameters
    }

    companion object : SonarEventCompanionObject {
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS

        /**
         * There are six keys, one for each constructor parameter, and getDeviceMetrics returns
         * this set directly.
         */
        private val DEVICE_METRICS: Set<metricType> = setOf(
                metricType.THERMAL_STATUS,
                metricType.POWER_SAVE_MODE,
                metricType.APP_CURRENT_MEMORY_MB,
                metricType.APP_MAX_MEMORY_MB,
                metricType.NATIVE_CURRENT_MEMORY_MB,
                metricType.NATIVE_MAX_MEMORY_MB
        )
    }
}
