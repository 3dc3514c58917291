/*
 * Declares a Sonar Proxy event with no fields of its own. Its companion supplies the string id
 * "ProxyEvent" and an empty DEVICE_METRICS set, so getDeviceMetrics reports no metrics for this
 * type.
 */
package com.amazon.avod.sonarclientsdk.platform.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.pvsonaractionservice.metricType

/**
 * Event class to act as a placeholder for proxy events.
 */
class ProxyEvent : SonarEvent(SonarEventType.Proxy) {

    companion object : SonarEventCompanionObject {
        const val id = "ProxyEvent"

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS

        private val DEVICE_METRICS: Set<metricType> = emptySet()
    }
}
