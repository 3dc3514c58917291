/*
 * Declares the read-only settings that continuous optimization consumes.
 */
package com.amazon.avod.content.dash.quality.heuristic

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Jackson builds a ContinuousOptimizationConfig whenever it deserializes this interface type.
 */
@JsonDeserialize(`as` = ContinuousOptimizationConfig::class)
interface ContinuousOptimizationConfigInterface {
    val sessionStartIntervalInMilliseconds: Int
    val intervalInMillis: Int
    val clusterModel: ClusterModelSettings
    val classifier: ClassifierSettings
    val featureComputation: FeatureComputationSettings
}
