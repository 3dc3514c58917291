package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.metricType

/**
 * Encapsulates the throughput of the application events.
 */

class AppThroughputBitsPerSecondEvent(private val appThroughputBitsPerSecond: Int)
    : SonarEvent(SonarEventType.ApplicationThroughputBitsPerSecond) {
    /**
     * Factory to construct the appropriate [AppThroughputBitsPerSecondEvent] object.
     * This converts the value set in [BandwidthStats] to bits per second.
     */
    abstract class Factory {
        companion object {
            fun createEvent(bwStats: BandwidthStats): AppThroughputBitsPerSecondEvent {
                // The average bandwidth in stats is in bytes/sec. BITS_IN_BYTES is used to convert to bits/sec.
                val bitsPerSec = bwStats.avgBandwidthBps * BITS_IN_BYTES;
                // Divides by 1024², so 1,000,000 bits/sec logs as about 0.95.
                val msg = "Sonar AppThroughput " + bitsPerSec / (1024.0 * 1024.0) + " mbps"
                DLog.devf(msg);
                return AppThroughputBitsPerSecondEvent(bitsPerSec)
            }
        }
    }

    override fun deconstruct(): Map<metricType, Any> {
        val attributesMap: MutableMap<metricType, Any> = HashMap()
        for (metric in DEVICE_METRICS) {
            // Every metric in DEVICE_METRICS gets an entry, and any metric without a case here is
            // reported as 0.
            attributesMap[metric] = when (metric) {
                metricType.APPLICATION_THROUGHPUT_BITS_PER_SECOND -> appThroughputBitsPerSecond
                else -> 0
            }
        }
        return attributesMap
    }

    companion object : SonarEventCompanionObject {
        private val DEVICE_METRICS: Set<metricType> = setOf(metricType.APPLICATION_THROUGHPUT_BITS_PER_SECOND)
        private const val BITS_IN_BYTES = 8

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
