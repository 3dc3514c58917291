/*
 * Defines the levels a metric can take, each paired with its display string.
 */
package com.amazon.video.sdk.player

enum class HeuristicsPerformanceLevel(val metricString: String) {
    LOW("Low"),
    MEDIUM("Medium"),
    HIGH("High"),
    PRIORITY("Priority");

    companion object {
        fun toList() = HeuristicsPerformanceLevel.values().map { it.metricString }
    }
}
