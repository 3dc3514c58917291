package com.amazon.avod.content.dash.quality.heuristic

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Enum that represents the type of network condition features. Config will determine the
 * set of features to use to create new cluster.
 */
enum class Feature {
    /**
     * JSON names are the config keys; renaming one stops existing configs from parsing.
     */
    @JsonProperty("bandwidth_min") BANDWIDTH_MIN,
    @JsonProperty("bandwidth_max") BANDWIDTH_MAX,
    @JsonProperty("bandwidth_mean") BANDWIDTH_MEAN,
    /**
     * Standard deviation features use the "_sd" suffix.
     */
    @JsonProperty("bandwidth_sd") BANDWIDTH_STANDARD_DEVIATION,
    @JsonProperty("latency_min") LATENCY_MIN,
    @JsonProperty("latency_max") LATENCY_MAX,
    @JsonProperty("latency_mean") LATENCY_MEAN,
    @JsonProperty("latency_sd") LATENCY_STANDARD_DEVIATION
}
