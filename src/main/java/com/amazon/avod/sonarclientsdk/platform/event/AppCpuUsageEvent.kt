/*
 * Takes one app CPU usage sample from AppCpuInfo when the event is built and exposes it as an
 * AppCPU Sonar event.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.platform.util.AppCpuInfo
import com.amazon.pvsonaractionservice.metricType

/**
 * Contains info about the app's total cpuUsage
 */
class AppCpuUsageEvent(appCpuInfo: AppCpuInfo) : SonarEvent(SonarEventType.AppCPU) {
    /**
     * getCpuUsage is called only once, so both exposed values stay fixed at construction time.
     */
    private val cpuUsage: AppCpuInfo.AppCpuUsage = appCpuInfo.getCpuUsage()

    val aggregateCpuUsage = cpuUsage.usage

    /**
     * The core count is exposed, but deconstruct does not put it in the map.
     */
    val coreCount = cpuUsage.coreCount

    override fun deconstruct(): Map<metricType, Any> = hashMapOf<metricType, Any>().apply {
        DEVICE_METRICS.forEach { metric ->
            val metricAndValue = when (metric) {
                metricType.APP_CPU_USAGE -> aggregateCpuUsage
                else -> null
            }
            // A metric whose value is null is left out of the map instead of being stored.
            metricAndValue?.let { put(metric, it) }
        }
    }

    companion object : SonarEventCompanionObject {
        private val DEVICE_METRICS: Set<metricType> =
                setOf(metricType.APP_CPU_USAGE)

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
