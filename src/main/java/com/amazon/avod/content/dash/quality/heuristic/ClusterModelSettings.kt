package com.amazon.avod.content.dash.quality.heuristic

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Class to hold cluster model specific parameters like centroids and model version, features, etc.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
data class ClusterModelSettings(
        @JsonProperty("type") val type: ClusterModelType,
        @JsonProperty("version") val version: String,
        @JsonProperty("features") val features: List<Feature>,
        @JsonProperty("featureWeights") val featureWeights: List<Double>,
        @JsonProperty("centroids") val centroids: Map<String, List<Double>>,
        @JsonProperty("clusterLabelGroups") val clusterLabelGroups: Map<String, String>
) : Serializable
