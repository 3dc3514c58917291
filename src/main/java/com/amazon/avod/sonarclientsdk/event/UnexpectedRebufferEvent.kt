package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.RebufferType
import com.amazon.pvsonaractionservice.metricType

/**
 * Event to represent an Unexpected Rebuffer event in Sonar product
 *
 * @param timeInNanos the system time in nanoseconds when the rebuffer event occurred
 * @param rebufferType an enum to represent the different types of rebuffers
 * @param isRendererStall whether the reason for the rebuffer is due to a renderer stall
 * @param isContentReady whether the content is ready
 * @param playHeadNanos playhead position at the time of the rebuffer
 * @param availableVideoBufferNanos duration of buffer available to the video output
 * @param availableAudioBufferNanos duration of buffer available to the audio output
 * @param lastVideoPlayerPositionNanos the last player position from video output
 * @param lastVideoContentPositionNanos the last content position from video output
 * @param lastAudioPlayerPositionNanos the last player position from audio output
 * @param lastAudioContentPositionNanos the last content position from audio output
 * @param consumptionId the id of the consumption session.
 */
class UnexpectedRebufferEvent(timeInNanos: Long,
                              val rebufferType: RebufferType,
                              val isRendererStall: Boolean,
                              val isContentReady: Boolean,
                              val playHeadNanos: Long,
                              val availableVideoBufferNanos: Long,
                              val availableAudioBufferNanos: Long,
                              val lastVideoPlayerPositionNanos: Long,
                              val lastVideoContentPositionNanos: Long,
                              val lastAudioPlayerPositionNanos: Long,
                              val lastAudioContentPositionNanos: Long,
                              val consumptionId: String)
    : SonarEvent(SonarEventType.Rebuffer, timeInNanos) {

    /**
     * Only REBUFFER_TYPE and CONSUMPTION_ID reach the map. The playhead, buffer, position and flag
     * values are kept as properties but are never part of this output.
     */
    override fun deconstruct(): Map<metricType, Any> {
        // LinkedHashMap follows the set order, so CONSUMPTION_ID comes first and REBUFFER_TYPE
        // second.
        val metricMap : MutableMap<metricType, Any> = LinkedHashMap()
        for (metric in DEVICE_METRICS) {
            val metricVal = when (metric) {
                // The RebufferType enum value itself is stored, not its name or ordinal.
                metricType.REBUFFER_TYPE -> rebufferType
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
                metricType.CONSUMPTION_ID, metricType.REBUFFER_TYPE)

        /**
         * This returns the same set that deconstruct iterates, so its contents always equal the
         * keys of that map.
         */
        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return DEVICE_METRICS
        }
    }
}
