package com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.distancemeasure

/**
 * Interface to encapsulate supported distance measures.
 */
internal interface DistanceMeasure {
    /**
     * Measures the difference between 2 lists.
     *
     * @param featureVectorX list of features
     * @param featureVectorY list of features
     * @param featureWeights list of weights for each feature
     *
     * @return single measure representing difference
     */
    fun measure(featureVectorX: List<Double>, featureVectorY: List<Double>, featureWeights: List<Double>): Double
}
