/*
 * Records, at a caller-given timestamp in nanoseconds, how much audio is buffered for decoding and
 * the most the buffer can hold, both in milliseconds, as a Sonar ContentBufferDurationEvent.
 * Factory.createEvent passes its three arguments unchanged to the constructor. deconstruct maps
 * the two durations to their audio metric keys, and getDeviceMetrics exposes that same key set.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.metricType

/**
 * Event which represents the current duration of the content buffered to decode from the audio stream
 * and the max duration until which the buffer can be fully filled.
 */
class SonarAudioContentBufferDurationEvent(timestampInNanos: Long, private val bufferDurationMillis: Long, private val bufferMaxDurationMillis: Long) :
        SonarEvent(SonarEventType.ContentBufferDurationEvent, timestampInNanos) {

    /**
     * Called as SonarAudioContentBufferDurationEvent.Factory.createEvent, because the companion
     * object sits on this nested abstract class rather than on the event.
     */
    abstract class Factory {
        companion object {
            fun createEvent(timestampInNanos: Long, bufferDurationMillis: Long, bufferMaxDurationMillis: Long): SonarAudioContentBufferDurationEvent {
                return SonarAudioContentBufferDurationEvent(timestampInNanos, bufferDurationMillis, bufferMaxDurationMillis)
            }
        }
    }

    override fun deconstruct(): Map<metricType, Any?> {
        val eventParameters: MutableMap<metricType, Any?> = HashMap()

        // DEVICE_METRICS holds two keys, so the map always has two Long entries. For example, a
        // buffer holding 4 s of an allowed 30 s gives 4000 and 30000. The else branch yields 0L
        // for any other key.
        for (key in DEVICE_METRICS) {
            eventParameters[key] = when(key) {
                metricType.AUDIO_CONTENT_BUFFER_DURATION_MILLIS -> bufferDurationMillis
                metricType.AUDIO_CONTENT_BUFFER_MAX_DURATION_MILLIS -> bufferMaxDurationMillis
                else -> 0L
            }
        }

        return eventParameters
    }

    companion object : SonarEventCompanionObject {
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS

        private val DEVICE_METRICS: Set<metricType> = setOf(
                metricType.AUDIO_CONTENT_BUFFER_DURATION_MILLIS,
                metricType.AUDIO_CONTENT_BUFFER_MAX_DURATION_MILLIS
        )
    }
}
