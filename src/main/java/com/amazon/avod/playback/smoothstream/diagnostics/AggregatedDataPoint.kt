package com.amazon.avod.playback.smoothstream.diagnostics

import com.amazon.avod.media.TimeSpan

/** Data point to represent the overall state of the CDN for a given time.  */
class AggregatedDataPoint
/**
 * Default constructor.
 *
 * @param timeStamp The time at which this data point is to be positioned in the graph
 * @param aggregatedBandwidthBps The average bandwidth of the all the CDNs at the given time.
 * @param aggregatedLatencyMillis The average latency of the all the CDNs at the given time.
 * @param qoeValue The average QoE of the all the CDNs at the given time.
 */(
    timeStamp: TimeSpan,
    /** Average of the bandwidths of all CDNs.  */
    val aggregatedBandwidthBps: Int,
    /** Average of the latencies of all CDNs.  */
    val aggregatedLatencyMillis: Int,
    /** Average QoE of all the CDNs.  */
    val qoeValue: Float
) : DataPoint(timeStamp)
