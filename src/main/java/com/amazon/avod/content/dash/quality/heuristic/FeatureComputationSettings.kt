/*
 * Holds the feature computation strategy and four window sizes, one for each average and standard
 * deviation of bandwidth and latency.
 */
package com.amazon.avod.content.dash.quality.heuristic

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Class to hold fragment window size runtime value for calculating network condition features.
 */
@JsonInclude(
        value = JsonInclude.Include.NON_NULL
)
/**
 * NON_NULL leaves null properties out of serialized JSON; the defaults use windows of 5 for
 * averages and 10 for standard deviations.
 */
data class FeatureComputationSettings(
        @JsonProperty("type") val type: FeatureComputationType,
        @JsonProperty("bandwidthAvgFragmentWindow") val bandwidthAvgFragmentWindow: Int,
        @JsonProperty("bandwidthStdDevFragmentWindow") val bandwidthStdDevFragmentWindow: Int,
        @JsonProperty("latencyAvgFragmentWindow") val latencyAvgFragmentWindow: Int,
        @JsonProperty("latencyStdDevFragmentWindow") val latencyStdDevFragmentWindow: Int
) : Serializable {
}
