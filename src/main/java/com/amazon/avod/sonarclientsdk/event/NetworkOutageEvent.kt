/*
 * Marks a network outage as a Sonar event built from its type alone. Its companion declares an
 * empty metric set, and the class does not override deconstruct.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.pvsonaractionservice.metricType

/**
 * Represents a network outage event.
 */

class NetworkOutageEvent : SonarEvent(SonarEventType.Network) {

    companion object : SonarEventCompanionObject {
        const val id = "NetworkOutageEvent"

        private val DEVICE_METRICS: Set<metricType> = setOf()

        @kotlin.jvm.JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return DEVICE_METRICS
        }
    }
}
