/*
 * Wraps a live manifest status in a Sonar event and reports it as a single LIVE_MANIFEST_STATUS
 * metric whose value is the status's description text.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.content.event.LiveManifestStatus
import com.amazon.pvsonaractionservice.metricType

/**
 * Represents a live stream manifest acquisition error event.
 */
class LiveManifestErrorAcquisitionEvent(liveManifestStatus: LiveManifestStatus, val timestampInMillis: Long) :
        SonarEvent(SonarEventType.LiveManifestError, timestampInMillis) {

    val liveManifestStatus: LiveManifestStatus = liveManifestStatus

    companion object : SonarEventCompanionObject {

        private val DEVICE_METRICS: Set<metricType> = setOf(metricType.LIVE_MANIFEST_STATUS)

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return DEVICE_METRICS
        }
    }

    override fun deconstruct(): Map<metricType, Any> {
        val metrics = HashMap<metricType, Any>()
        // Writes the key directly instead of looping over DEVICE_METRICS, so this map and
        // getDeviceMetrics have to be kept in step by hand.
        metrics[metricType.LIVE_MANIFEST_STATUS] = liveManifestStatus.getStatusDescription()
        return metrics
    }
}
