/*
 * Signals a mid-stream SYE fallback at a nanosecond time the caller gives. It carries no data of
 * its own beyond its type and timestamp.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.metricType

/**
 * An event to tell Sonar that there was a SYE fallback mid-stream.
 */
class SonarSyeFallbackMidStreamEvent(timeInNanos: Long) :
        SonarEvent(SonarEventType.SyeFallbackEvent, timeInNanos) {

    companion object : SonarEventCompanionObject {
        const val id = "SonarSyeFallbackMidStreamEvent"
        private val DEVICE_METRICS = setOf<metricType>()

        /**
         * JvmStatic lets getDeviceMetricsByEventClass find this method and return its set rather
         * than falling back to the base set.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
