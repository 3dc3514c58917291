/*
 * Reports manifest acquisition as a one-metric Sonar event. The constructor argument serves both
 * as the base event timestamp and as manifestAcquisitionTimeInMilliseconds. deconstruct emits that
 * value under MANIFEST_ACQUISITION_TIME, the only key getDeviceMetrics lists.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.pvsonaractionservice.metricType

/**
 * Represents a manifest acquisition event.
 */
class ManifestAcquisitionEvent
    (timestampInMillis: Long)
    : SonarEvent(SonarEventType.Manifest, timestampInMillis) {

    /**
     * Gets the time that it took to download the manifest.
     */
    val manifestAcquisitionTimeInMilliseconds: Long

    init {
        // No conversion happens here, so an argument of 350 is reported as 350.
        manifestAcquisitionTimeInMilliseconds = timestampInMillis
    }

    companion object : SonarEventCompanionObject {

        private val DEVICE_METRICS: Set<metricType> = setOf(metricType.MANIFEST_ACQUISITION_TIME)

        @kotlin.jvm.JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return DEVICE_METRICS
        }
    }

    override fun deconstruct(): Map<metricType, Any> {
        val metrics: MutableMap<metricType, Any> = HashMap()
        for (metric in DEVICE_METRICS) {
            when (metric) {
                metricType.MANIFEST_ACQUISITION_TIME -> metrics[metric] =
                        manifestAcquisitionTimeInMilliseconds
                else                               -> {
                    // Reached only if a metric is added to DEVICE_METRICS without a branch of its
                    // own; such metrics are reported as 0L.
                    metrics[metric] = 0L
                }
            }
        }

        return metrics
    }
}
