package com.amazon.avod.content.urlvending

/**
 * A snapshot of the QoE evaluation for the diagnostics overlay: whether the evaluation started and, once it has,
 * the aggregated bandwidth and latency of the current CDN and its QoE value.
 */
data class QoeDiagnosticInfo @JvmOverloads constructor(
    val isStarted: Boolean,
    val bandwidthBps: Int = 0,
    val latencyMillis: Int = 0,
    val qoeValue: Float = 0f
)
