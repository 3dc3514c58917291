package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.metricType

/**
 * Event to represent the end of an Unexpected Rebuffer event in Sonar product.
 * @param timeInNanos the system time in nanoseconds when the rebuffer event occurred
 * @param consumptionId the id of the consumption session.
 */
class UnexpectedRebufferEndEvent(timeInNanos: Long, val consumptionId: String) :
        SonarEvent(SonarEventType.RebufferEnd, timeInNanos) {

    override fun deconstruct(): Map<metricType, Any> {
        // LinkedHashMap keeps the order of DEVICE_METRICS in the returned map.
        val metricMap : MutableMap<metricType, Any> = LinkedHashMap()
        for (metric in DEVICE_METRICS) {
            val metricVal = when (metric) {
                // consumptionId is the only value this event reports. Any other metric added to
                // DEVICE_METRICS without a branch maps to 0.
                metricType.CONSUMPTION_ID -> consumptionId
                else -> 0
            }
            metricMap[metric] = metricVal
        }
        return metricMap
    }

    /**
     * Companion object to provide a few helper methods
     */
    companion object : SonarEventCompanionObject {
        /**
         * String to represent the unique id of this event
         */
        const val id = "UnexpectedRebufferEvent"

        /**
         * Metrics reported by this event
         */
        private val DEVICE_METRICS = setOf<metricType>(
            metricType.CONSUMPTION_ID)

        /**
         * This returns the same set that drives deconstruct, so the map's keys always match it.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return DEVICE_METRICS
        }
    }
}
