/*
 * Reports the average bandwidth from BandwidthStats under GLOBAL_THROUGHPUT as a Sonar
 * GlobalThroughput event, passing the value through without any unit conversion.
 * Factory.createEvent builds the event from stats and deconstruct emits a one-entry map. The
 * deprecation points callers to GlobalThroughputBitsPerSecondEvent, which stores the same figure
 * multiplied by eight.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.pvsonaractionservice.metricType

/**
 * NOTE: This class is deprecated. Checkout [com.amazon.avod.sonarclientsdk.platform.event.GlobalThroughputBitsPerSecondEvent] instead.
 *
 * This class triggers a value to be registered for [metricType.GLOBAL_THROUGHPUT] in Sonar Metrics for logging.
 * The value is the average bandwidth taken from [BandwidthStats].
 */
@Deprecated(
    "Deprecated to avoid ambiguity in unit of the metric stored in the event",
    ReplaceWith("GlobalThroughputBitsPerSecondEvent(globalThroughput)")
)
class GlobalThroughputEvent(private val globalThroughput: Int) :
        SonarEvent(SonarEventType.GlobalThroughput) {

    abstract class Factory {
        companion object {
            /**
             * The bytes-per-second value is stored as is. A reading of 1,310,720 here is the same
             * reading the bits-per-second event records as 10,485,760.
             */
            fun createEvent(bwStats: BandwidthStats): GlobalThroughputEvent {
                val avgBandwidthBps = bwStats.avgBandwidthBps
                return GlobalThroughputEvent(avgBandwidthBps)
            }
        }
    }

    override fun deconstruct(): Map<metricType, Any?> {
        val eventParameters: MutableMap<metricType, Any?> = HashMap()

        for (key in DEVICE_METRICS) {
            eventParameters[key] = when(key) {
                metricType.GLOBAL_THROUGHPUT -> globalThroughput
                else -> 0
            }
        }

        return eventParameters
    }

    companion object : SonarEventCompanionObject {
        /**
         * Builds a new single-element set on each call instead of returning DEVICE_METRICS, though
         * both sets hold only GLOBAL_THROUGHPUT.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = setOf(metricType.GLOBAL_THROUGHPUT)
        private val DEVICE_METRICS: Set<metricType> = setOf(
            metricType.GLOBAL_THROUGHPUT
        )
    }
}
