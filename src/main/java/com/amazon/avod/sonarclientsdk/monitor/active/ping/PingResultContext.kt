package com.amazon.avod.sonarclientsdk.monitor.active.ping

/**
 * Ping result content needed to create a ping result object
 *
 * @property isReachable is reachable
 * @property elapsedMs duration of action
 * @property startTimestampMs start timestamp Ping done (in milliseconds)
 * @property endTimestampMs end timestamp Ping done (in milliseconds)
 */
data class PingResultContext(val isReachable: Boolean,
                             val elapsedMs: Long,
                             val startTimestampMs: Long,
                             val endTimestampMs: Long)
