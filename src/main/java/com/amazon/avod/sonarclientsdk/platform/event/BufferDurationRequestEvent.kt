/*
 * Wraps a PlayerEventGeneratorListener.PlayerEvent as a BufferDurationRequestEvent Sonar event,
 * and the Factory simply calls the constructor. The class has no deconstruct override of its own.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.metricType
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener

/**
 * Encapsulates the buffer duration requested.
 */

class BufferDurationRequestEvent(val event: PlayerEventGeneratorListener.PlayerEvent)
    : SonarEvent(SonarEventType.BufferDurationRequestEvent) {
    abstract class Factory {
        companion object {
            fun createEvent(event: PlayerEventGeneratorListener.PlayerEvent): BufferDurationRequestEvent {
                return BufferDurationRequestEvent(event)
            }
        }
    }

    companion object : SonarEventCompanionObject {
        /**
         * This is the metric set that getDeviceMetrics returns for this event type.
         */
        private val DEVICE_METRICS: Set<metricType> = setOf(metricType.BUFFER_DURATION_REQUEST)

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
