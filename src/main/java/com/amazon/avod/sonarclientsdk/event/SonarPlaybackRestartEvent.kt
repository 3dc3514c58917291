/*
 * Marks a playback restart at a nanosecond time the caller gives. It adds no metrics, so the
 * inherited deconstruct returns an empty map.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.metricType

class SonarPlaybackRestartEvent (timeInNanos: Long) :
        SonarEvent(SonarEventType.PlaybackRestartEvent, timeInNanos) {

    companion object : SonarEventCompanionObject {
        const val id = "SonarPlaybackRestartEvent"
        /**
         * This set is empty, so reflective metric lookup for this class yields no metrics.
         */
        private val DEVICE_METRICS = setOf<metricType>()

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
