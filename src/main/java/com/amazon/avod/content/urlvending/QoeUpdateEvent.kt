package com.amazon.avod.content.urlvending

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.util.DataUnit

/**
 * An event for posting QoE updates to the application.
 * @param eventTimeStamp the timestamp of the event.
 * @param qoeValue the QoE value to pass from the QoeEvaluator.
 * @param qoeAggregator association of QoE values and playback state components
 */
open class QoeUpdateEvent(
        /** The timestamp of the event. */
        val eventTimeStamp: TimeSpan,
        /** The QoE value to pass from the QoeEvaluator. */
        val qoeValue: Float,
        qoeAggregator: QoeAggregatorInterface) {

    /** The video quality used to calculate the QoeValue. */
    val bitrateKbps: Int = DataUnit.BITS.toKiloBits(qoeAggregator.getBitrateBps().toFloat()).toInt()
    /** Buffer size in the front buffer (milliseconds). */
    val frontBufferSizeMillis: Int = qoeAggregator.getFrontBufferSizeMillis()
    /** The current value of the change in observations for bandwidth used to calculate the QoeValue. */
    val bandwidthChangeKbps: Float = DataUnit.BITS.toKiloBits(qoeAggregator.getBandwidthChangeBps().toFloat())
    /** The current value of the change in observations for latency used to calculate the QoeValue. */
    val latencyChangeMillis: Int = qoeAggregator.getLatencyChangeMillis()
    /** The current value of the change in observations for manifest latency used to calculate the QoeValue. */
    val manifestLatencyChangeMillis: Int = qoeAggregator.getManifestLatencyChangeMillis()
    /** Time spent buffering (milliseconds). */
    val timeSpentBufferingMillis: Int = qoeAggregator.getTimeSpentBufferingMillis()
    /** The number of times the buffer was depleted. */
    val numOfBufferingEvent: Int = qoeAggregator.getNumOfBufferingEvent()
    /** The bandwidth used to calculate the QoeValue. */
    val bandwidthKbps: Float = DataUnit.BITS.toKiloBits(qoeAggregator.getBandwidthBps().toFloat())
    /** The latency used to calculate the QoeValue. */
    val latencyMillis: Int = qoeAggregator.getLatencyMillis()
    /** The manifest latency used to calculate the QoeValue. */
    val manifestLatencyMillis: Int = qoeAggregator.getManifestLatencyMillis()
    /** String of QoE value and relevant parameters, cut to [DIAGNOSTICS_VALUE_LENGTH] characters. */
    open val valueStr: String = ("QoE:%.2f,".format(qoeValue) +
            "bitrate:$bitrateKbps,buffer:$frontBufferSizeMillis," +
            "BWChange:%.2f,".format(bandwidthChangeKbps) +
            "LATChange:$latencyChangeMillis,mLATChange:$manifestLatencyChangeMillis," +
            "tsb:$timeSpentBufferingMillis,count:$numOfBufferingEvent," +
            "BW:%.2f,".format(bandwidthKbps) +
            "LAT:$latencyMillis,mLAT:$manifestLatencyMillis").take(DIAGNOSTICS_VALUE_LENGTH)

    /**
     * Bit values from the aggregator are converted to kilobits, and the bitrate is then truncated
     * to Int, which drops any fraction. valueStr joins every field into one comma-separated line,
     * with floats shown to two decimals in the default locale. Text past DIAGNOSTICS_VALUE_LENGTH
     * characters is dropped, so the trailing LAT and mLAT fields are lost first.
     */
    companion object {
        /** Maximum number of characters of [valueStr]. */
        const val DIAGNOSTICS_VALUE_LENGTH = 200
    }
}
