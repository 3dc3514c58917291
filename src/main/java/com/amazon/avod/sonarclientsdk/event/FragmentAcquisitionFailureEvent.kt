/*
 * Describes a failed fragment download and reports it as a single NETWORK_THROUGHPUT metric fixed
 * at zero. The constructor keeps the URL, asset type, bitrate and expected byte count as
 * properties, but deconstruct reads none of them. It walks the one-entry DEVICE_METRICS set and
 * maps the throughput key to throughputZero.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.platform.AssetType
import com.amazon.pvsonaractionservice.metricType

/**
 * Represents a fragment acquisition failure event.
 */
class FragmentAcquisitionFailureEvent(timeInNanos: Long,
                                      val assetUrl: String,
                                      val assetType: AssetType,
                                      val bitrate: Int,
                                      val bytesExpected: Long
    ) : SonarEvent(SonarEventType.AcquisitionFailure, timeInNanos) {

    companion object : SonarEventCompanionObject {
        /**
         * Throughput reported for a failed acquisition.
         */
        private const val throughputZero = 0

        private val DEVICE_METRICS: Set<metricType> = setOf(metricType.NETWORK_THROUGHPUT)

        @kotlin.jvm.JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return DEVICE_METRICS
        }
    }

    override fun deconstruct(): Map<metricType, Any> {
        val mapping = HashMap<metricType, Any>()
        for (metric in DEVICE_METRICS) {
            // The else branch is unreachable while the set holds only throughput. Both branches
            // yield an Int 0, not a Long.
            val metricVal : Any = when (metric) {
                metricType.NETWORK_THROUGHPUT -> throughputZero
                else                        -> {
                    0
                }
            }
            mapping[metric] = metricVal
        }
        return mapping
    }

}
