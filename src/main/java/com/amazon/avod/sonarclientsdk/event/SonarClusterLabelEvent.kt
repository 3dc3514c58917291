/*
 * Reports a network cluster label as a Sonar event, stamped with a time the caller supplies.
 * deconstruct maps NETWORK_CLUSTER_LABEL to the label string.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.metricType

/**
 * A Sonar event that includes the network cluster label.
 */
class SonarClusterLabelEvent(timestampInNanos: Long, val networkClusterLabel: String) :
    SonarEvent(SonarEventType.NetworkClusterLabel, timestampInNanos) {

    public override fun deconstruct(): Map<metricType, Any> {
        val map = HashMap<metricType, Any>()
        // DEVICE_METRICS has one key, so the map has one entry. The 0 default is reached only if
        // the set grows.
        for (type in DEVICE_METRICS) {
            map[type] = when (type) {
                metricType.NETWORK_CLUSTER_LABEL -> networkClusterLabel
                else -> 0
            }
        }
        return map
    }

    companion object : SonarEventCompanionObject {
        private val DEVICE_METRICS = setOf(metricType.NETWORK_CLUSTER_LABEL)

        /**
         * JvmStatic makes this callable by the reflective lookup in getDeviceMetricsByEventClass.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> = DEVICE_METRICS
    }
}
