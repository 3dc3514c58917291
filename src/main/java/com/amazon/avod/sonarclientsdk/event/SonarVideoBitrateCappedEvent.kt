package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.metricType

/**
 * Event to represent capped bit rate in the Sonar product.
 * @param timestampInNanos the system time in nanoseconds when the Sonar event is instantiated
 * @param cappedBitrateInBps bit rate value in bits per second
 */
class SonarVideoBitrateCappedEvent(timestampInNanos: Long, val cappedBitrateInBps: Int) : SonarEvent(SonarEventType.BitrateCappedEvent, timestampInNanos) {

    override fun deconstruct() : Map<metricType, Any> {
        val metricMap : MutableMap<metricType, Any> = HashMap()
        // One entry is added for each metric in DEVICE_METRICS, so the map holds only
        // BITRATE_CAPPED_VALUE_IN_BPS. Any metric later added to the set without a branch maps to
        // 0.
        for (metric in DEVICE_METRICS) {
            val metricVal = when (metric) {
                metricType.BITRATE_CAPPED_VALUE_IN_BPS -> cappedBitrateInBps
                else -> 0
            }
            metricMap[metric] = metricVal
        }
        return metricMap
    }

    /**
     * Companion object to provide a few helper methods
     */
    companion object : SonarEventCompanionObject{
        /**
         * Metrics reported by this event
         */
        private val DEVICE_METRICS = setOf<metricType>(metricType.BITRATE_CAPPED_VALUE_IN_BPS)

        /**
         * Lets Java callers reach this as a static method on the class.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return DEVICE_METRICS
        }


    }

    /**
     * This class holds no state. Its createEvent passes both values straight to the constructor
     * without checking them.
     */
    abstract class Factory {
        companion object {
            /**
             * Method to create SonarVideoBitrateCappedEvent instance
             * @param timestampInNanos system time in nanoseconds
             * @param cappedBitrate the capped video bitrate
             */
            fun createEvent(
                timestampInNanos: Long,
                cappedBitrate: Int
            ): SonarVideoBitrateCappedEvent {
                return SonarVideoBitrateCappedEvent(timestampInNanos, cappedBitrate)
            }
        }
    }
}
