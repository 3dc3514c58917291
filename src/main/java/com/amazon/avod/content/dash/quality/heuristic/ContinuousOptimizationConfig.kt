/*
 * Defines the serializable continuous optimization settings, binding JSON keys to the interface's
 * properties. Its companion object builds a complete fallback instance: it first creates the
 * classifier, feature computation and cluster model defaults, then combines them into
 * defaultContinuousOptimizationConfig.
 */
package com.amazon.avod.content.dash.quality.heuristic

import com.amazon.avod.media.framework.config.MediaConfigBase
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Class to hold all continuous optimization feature configurations.
 */
data class ContinuousOptimizationConfig (
        @JsonProperty("sessionStartIntervalInMilliseconds") override val sessionStartIntervalInMilliseconds: Int,
        @JsonProperty("intervalInMilliseconds") override val intervalInMillis: Int,
        @JsonProperty("clusterModel") override val clusterModel: ClusterModelSettings,
        @JsonProperty("classifier") override val classifier: ClassifierSettings,
        @JsonProperty("featureComputation") override val featureComputation: FeatureComputationSettings
) : MediaConfigBase(), ContinuousOptimizationConfigInterface, Serializable {
    /**
     * Companion properties initialize in textual order, so each default must stay above the one
     * that uses it, or a later constructor would receive null.
     */
    companion object {
        private val defaultClassifierSettings: ClassifierSettings = ClassifierSettings(
                ClassifierType.NEAREST_NEIGHBOUR,
                DistanceMeasureType.EUCLIDEAN_DISTANCE
        )
        /**
         * Positional windows: bandwidth average 5, bandwidth standard deviation 10, latency
         * average 5, latency standard deviation 10.
         */
        private val defaultFeatureComputation: FeatureComputationSettings = FeatureComputationSettings(
                FeatureComputationType.SLIDING_WINDOW,
                5,
                10,
                5,
                10
        )
        /**
         * This order fixes what each position means in defaultFeatureWeights and in every centroid
         * list.
         */
        private val defaultFeatures: List<Feature> = listOf(
                Feature.BANDWIDTH_MEAN,
                Feature.BANDWIDTH_STANDARD_DEVIATION,
                Feature.LATENCY_MEAN,
                Feature.LATENCY_STANDARD_DEVIATION
        )
        /**
         * One weight per feature, in the same order; the four weights sum to 1.0.
         */
        private val defaultFeatureWeights: List<Double> = listOf(0.25, 0.25, 0.25, 0.25)
        /**
         * Each centroid has four values, one per default feature in list order, and its key also
         * appears in defaultClusterLabelGroups.
         */
        private val defaultCentroids: Map<String, List<Double>> = mapOf(
                "1-v4" to listOf(84.39,80.03,48.23,27.91),
                "2-v4" to listOf(34.09,19.48,26.34,98.4),
                "3-v4" to listOf(28.9,22.22,48.43,38.01),
                "4-v4" to listOf(18.1,18.75,107.76,143.59),
                "5-v4" to listOf(12.24,7.44,51.14,2.85),
                "6-v4" to listOf(6.41,9.17,348.52,540.41),
                "7-v4" to listOf(4.09,2.76,96.31,78.36),
                "8-v4" to listOf(0.98,0.68,271.94,267.9))
        /**
         * Sorts the eight centroid keys into three labels: three good, two average, three bad.
         */
        private val defaultClusterLabelGroups:Map<String, String> = mapOf(
                "1-v4" to "goodNetworkConditions",
                "2-v4" to "goodNetworkConditions",
                "3-v4" to "goodNetworkConditions",
                "4-v4" to "averageNetworkConditions",
                "5-v4" to "averageNetworkConditions",
                "6-v4" to "badNetworkConditions",
                "7-v4" to "badNetworkConditions",
                "8-v4" to "badNetworkConditions"
        )
        /**
         * The version "v4" matches the suffix on every centroid key.
         */
        private val defaultClusterModel: ClusterModelSettings = ClusterModelSettings(
                ClusterModelType.NEAREST_NEIGHBOUR,
                "v4",
                defaultFeatures,
                defaultFeatureWeights,
                defaultCentroids,
                defaultClusterLabelGroups
        )

        /**
         * Positional intervals: session start 3000 ms, then 70000 ms.
         */
        val defaultContinuousOptimizationConfig: ContinuousOptimizationConfig = ContinuousOptimizationConfig(
                3000,
                70000,
                defaultClusterModel,
                defaultClassifierSettings,
                defaultFeatureComputation
        )

    }
}
