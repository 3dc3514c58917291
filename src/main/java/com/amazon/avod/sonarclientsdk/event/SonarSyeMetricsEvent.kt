/*
 * Packages one snapshot of a streaming session's network and video stats as a metric map for
 * Sonar. The event carries both current and previous packet counters. deconstruct walks the
 * companion's metric set and picks a value for each entry, working out the packet-loss percentage
 * from the change between the two counter snapshots. getDeviceMetrics returns that same set, so
 * deconstruct's keys always match it.
 */
package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventCompanionObject
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.pvsonaractionservice.metricType
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Each event receives the previous counters as arguments, so the loss percentage covers only the
 * interval since the last event, and no state is kept between instances.
 */
class SonarSyeMetricsEvent(
    timeStampInNanos: Long,
    val currEventPacketsLost: Long,
    val prevEventPacketsLost: Long,
    val currEventPacketsReceived: Long,
    val prevEventPacketsReceived: Long,
    val roundTripInMillis: Int,
    val bitRateTotal: Int,
    val videoDivergenceInMillis: Int,
    val egressPoint: String,
    val bytesReceived: Long,
    val consumptionId: String,
    val egressIpAddress: String,
    val cdn: String,
    val videoBitrate: Int,
    val widthPixel:Int,
    val heightPixel:Int
) : SonarEvent(SonarEventType.SyeMetricsEvent, timeStampInNanos) {

    override fun deconstruct(): Map<metricType, Any> {
        // HashMap keeps no iteration order, so callers must not rely on key order.
        val metricMap: MutableMap<metricType, Any> = HashMap()
        for (metric in SYE_SESSION_METRICS) {
            // Every entry in the set has a branch here, so the else value of 0 is reached only if
            // an entry is added to the set without a matching branch.
            val metricVal = when (metric) {
                metricType.NETWORK_LATENCY -> roundTripInMillis
                metricType.NETWORK_THROUGHPUT -> bitRateTotal
                // Reports the current lost count as given, not the difference used for the
                // percentage.
                metricType.PACKETS_LOST -> currEventPacketsLost
                metricType.PACKETS_LOST_PCT-> packetsLostPcent
                metricType.VIDEO_DIVERGENCE -> videoDivergenceInMillis
                metricType.SYE_EGRESS_POINT->egressPoint
                metricType.CONSUMPTION_ID->consumptionId
                metricType.CDN_NAME->cdn
                metricType.VIDEO_BITRATE_BPS->videoBitrate
                metricType.WIDTH_PIXELS->widthPixel
                metricType.HEIGHT_PIXELS->heightPixel
                else -> 0
            }
            metricMap[metric] = metricVal
        }
        return metricMap
    }

    /**
     * Percentage of packets lost since the previous event, rounded to two decimals
     */
    private val packetsLostPcent: Double
        get() {
            // Guards against division by zero when no packets arrived since the previous event;
            // the result is then 0.0.
            if (currEventPacketsReceived - prevEventPacketsReceived != 0L)
                // Example: lost 10→15 and received 1000→1200 gives 5 / 200 × 100 = 2.5. The result
                // is formatted to at most two decimals and parsed back.
                return df.format((currEventPacketsLost - prevEventPacketsLost).toDouble() / (currEventPacketsReceived - prevEventPacketsReceived) * 100.0).toDouble()
            return 0.0
        }

    /**
     * Companion object to provide a few helper methods
     */
    companion object : SonarEventCompanionObject {
        /**
         * String to represent the unique id of an event
         */
        const val id = "SonarSyeMetricsEvent"
        /**
         * Metrics reported for a SYE session
         */
        private val SYE_SESSION_METRICS = setOf<metricType>(
            metricType.NETWORK_LATENCY,
           metricType.NETWORK_THROUGHPUT,
        metricType.PACKETS_LOST,
        metricType.PACKETS_LOST_PCT,
            metricType.VIDEO_DIVERGENCE,
        metricType.SYE_EGRESS_POINT,
        metricType.CONSUMPTION_ID,
        metricType.CDN_NAME,
        metricType.VIDEO_BITRATE_BPS,
        metricType.WIDTH_PIXELS,
        metricType.HEIGHT_PIXELS
        )

        @JvmStatic
        override fun getDeviceMetrics(): Collection<metricType> {
            return SYE_SESSION_METRICS
        }
        @JvmStatic
        val df: DecimalFormat  = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
    }
}
