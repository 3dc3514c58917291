/*
 * Wraps a network throughput figure in bits per second as a Sonar GlobalThroughputBitsPerSecond
 * event. Factory.createEvent builds it from BandwidthStats by converting bytes per second to bits,
 * and deconstruct reports that single value under GLOBAL_THROUGHPUT_BITS_PER_SECOND.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.metricType

class GlobalThroughputBitsPerSecondEvent(private val globalThroughputBitsPerSecond: Int) :
        SonarEvent(SonarEventType.GlobalThroughputBitsPerSecond) {

    abstract class Factory {
        companion object {
            fun createEvent(bwStats: BandwidthStats): GlobalThroughputBitsPerSecondEvent {
                // avgBandwidthBps is in bytes per second. An input of 1,310,720 gives 10,485,760
                // bits per second, and the log line divides that by 1024*1024 to print 10.0. The
                // product is an Int, so inputs above Int.MAX_VALUE / 8 wrap around.
                val bitsPerSecond = bwStats.avgBandwidthBps * BITS_IN_BYTES
                DLog.devf("Sonar GlobalThroughput ${bitsPerSecond/(1024.0*1024.0)} mbps")
                return GlobalThroughputBitsPerSecondEvent(bitsPerSecond)
            }
        }
    }

    override fun deconstruct(): Map<metricType, Any?> {
        val eventParameters: MutableMap<metricType, Any?> = HashMap()

        for (key in DEVICE_METRICS) {
            eventParameters[key] = when(key) {
                // DEVICE_METRICS holds only this key, so the returned map always has exactly one
                // entry.
                metricType.GLOBAL_THROUGHPUT_BITS_PER_SECOND -> globalThroughputBitsPerSecond
                else -> 0
            }
        }

        return eventParameters
    }

    companion object : SonarEventCompanionObject {

        // Throughput is calculated by multiplying the original value in Bytes/second value with the number of bits in a Byte.
        private const val BITS_IN_BYTES = 8

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS

        private val DEVICE_METRICS: Set<metricType> = setOf(
                metricType.GLOBAL_THROUGHPUT_BITS_PER_SECOND
        )
    }
}
