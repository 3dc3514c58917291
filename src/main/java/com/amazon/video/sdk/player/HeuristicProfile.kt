/*
 * Maps each performance metric to a level and serialises the mapping to JSON.
 */
package com.amazon.video.sdk.player

interface HeuristicProfile {
    fun toJsonString(): String
    val heuristicSettings: Map<HeuristicsPerformanceMetric, HeuristicsPerformanceLevel>
}
