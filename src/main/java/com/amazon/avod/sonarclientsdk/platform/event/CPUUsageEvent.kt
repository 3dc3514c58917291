/*
 * Takes a CPUInfo snapshot as a Sonar DeviceCPU event and turns it into a metric map through
 * deconstruct. The companion's getDeviceMetrics returns the same key set that deconstruct loops
 * over, so callers can learn which metrics this event reports without building one.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.util.CPUInfo
import com.amazon.pvsonaractionservice.metricType

open class CPUUsageEvent internal constructor(cpuInfo: CPUInfo) : SonarEvent(SonarEventType.DeviceCPU) {
    val coreCount: Int = cpuInfo.coreCount
    val aggregateCPUUsage: Int = cpuInfo.cpuUsage.aggregateCPUUsage
    val coreUsage: Array<Int> = cpuInfo.cpuUsage.usagePerCore

    override fun deconstruct(): Map<metricType, Any?> {
        val eventParameters: MutableMap<metricType, Any?> = HashMap()

        // DEVICE_METRICS holds only CPU_USAGE, so the map gets one entry holding
        // aggregateCPUUsage. coreCount and coreUsage, read from cpuInfo at construction, are kept
        // as properties only and never written to the map.
        for (key in DEVICE_METRICS) {
            eventParameters[key] = when(key) {
                metricType.CPU_USAGE -> aggregateCPUUsage
                else -> 0
            }
        }

        return eventParameters
    }

    companion object : SonarEventCompanionObject {
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS

        private val DEVICE_METRICS: Set<metricType> = setOf(
            metricType.CPU_USAGE
        )
    }
}
