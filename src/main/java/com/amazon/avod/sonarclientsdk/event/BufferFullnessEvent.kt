/*
 * Reports buffer fullness as a Sonar event. The constructor converts the nanosecond fullness to
 * whole milliseconds once. deconstruct turns that stored value into a one-entry metric map keyed
 * by BUFFER_FULLNESS, the same set the companion exposes through getDeviceMetrics.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.pvsonaractionservice.metricType
import java.util.concurrent.TimeUnit

/**
* Represents a change to the the current buffer fullness of the media being played.
*/
class BufferFullnessEvent(timestampInNanos: Long, bufferFullnessInNanoseconds: Long)
    : SonarEvent(SonarEventType.Buffer, timestampInNanos) {

    /**
     * Gets the current buffer fullness at time of this event.
     */
    val bufferFullnessInMilliseconds: Long

    init {
        // TimeUnit.convert truncates toward zero, so 2,500,000 ns becomes 2 ms and anything under
        // 1,000,000 ns becomes 0.
        bufferFullnessInMilliseconds =
                TimeUnit.MILLISECONDS.convert(bufferFullnessInNanoseconds, TimeUnit.NANOSECONDS)
    }


    companion object : SonarEventCompanionObject {
        private val DEVICE_METRICS: Set<metricType> = setOf(metricType.BUFFER_FULLNESS)

        @kotlin.jvm.JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }

    override fun deconstruct(): Map<metricType, Any> {
        val metrics: MutableMap<metricType, Any> = HashMap()
        for (metric in DEVICE_METRICS) {
            when (metric) {
                metricType.BUFFER_FULLNESS -> metrics[metric] = bufferFullnessInMilliseconds
                else                     -> {
                    // Reached only if a metric is added to DEVICE_METRICS without a branch of its
                    // own; such metrics are reported as 0L.
                    metrics[metric] = 0L
                }
            }
        }
        return metrics
    }
}
