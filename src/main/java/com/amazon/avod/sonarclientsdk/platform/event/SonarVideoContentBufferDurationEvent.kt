/*
 * Carries the video content buffer's current and maximum duration in milliseconds, with a
 * nanosecond timestamp, as a ContentBufferDurationEvent. It is created through Factory.createEvent
 * and flattened into metrics by deconstruct, keyed by the DEVICE_METRICS set that getDeviceMetrics
 * also returns.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.metricType

/**
 * Container for any video content buffer duration information which needs to be sent to any interested party.
 */
public class SonarVideoContentBufferDurationEvent(
        timestampInNanos: Long,
        private val bufferDurationMillis: Long,
        private val bufferMaxDurationMillis: Long)
    : SonarEvent(SonarEventType.ContentBufferDurationEvent, timestampInNanos) {
    /**
     * Factory to create a [SonarVideoContentBufferDurationEvent].
     */
    public abstract class Factory {
        public companion object {
            public fun createEvent(
                    timestampInNanos: Long,
                    bufferDurationMillis: Long,
                    bufferMaxDurationMillis: Long): SonarVideoContentBufferDurationEvent {
                return SonarVideoContentBufferDurationEvent(
                        timestampInNanos,
                        bufferDurationMillis,
                        bufferMaxDurationMillis)
            }
        }
    }

    /**
     * Fills one entry for each of the two metrics in DEVICE_METRICS. For example, 4000 of 20000
     * maps to VIDEO_CONTENT_BUFFER_DURATION_MILLIS=4000 and
     * VIDEO_CONTENT_BUFFER_MAX_DURATION_MILLIS=20000.
     */
    override fun deconstruct(): Map<metricType, Any> {
        val map = HashMap<metricType, Any>()
        for (type in DEVICE_METRICS) {
            map[type] = when (type) {
                metricType.VIDEO_CONTENT_BUFFER_DURATION_MILLIS -> bufferDurationMillis
                metricType.VIDEO_CONTENT_BUFFER_MAX_DURATION_MILLIS -> bufferMaxDurationMillis
                else -> 0L
            }
        }
        return map
    }

    public companion object : SonarEventCompanionObject {
        private val DEVICE_METRICS: Set<metricType> = setOf(
                metricType.VIDEO_CONTENT_BUFFER_DURATION_MILLIS,
                metricType.VIDEO_CONTENT_BUFFER_MAX_DURATION_MILLIS)

        /**
         * Exposed as a static method so Java code can ask for the metric list without going
         * through the Companion instance.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
