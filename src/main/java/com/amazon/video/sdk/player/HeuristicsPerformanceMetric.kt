/*
 * Lists the tunable playback metrics, each paired with its display string.
 */
package com.amazon.video.sdk.player

enum class HeuristicsPerformanceMetric(val metricString: String) {
    BUFFERING_RISK("Buffering_Risk"),
    QUALITY("Quality"),
    STARTUP_TIME("Startup_Time");

    companion object {
        fun toList() = HeuristicsPerformanceMetric.values().map { it.metricString }
    }
}
