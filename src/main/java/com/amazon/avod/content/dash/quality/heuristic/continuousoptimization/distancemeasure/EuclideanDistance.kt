package com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.distancemeasure

/**
 * Euclidean distance measure implementation.
 */
internal class EuclideanDistance : DistanceMeasure {

    /**
     * Measures the difference between 2 lists.
     *
     * @param featureVectorX list of features
     * @param featureVectorY list of features
     * @param featureWeights list of weights for each feature
     *
     * @return single measure representing difference
     */
    override fun measure(
        featureVectorX: List<Double>,
        featureVectorY: List<Double>,
        featureWeights: List<Double>
    ): Double {
        var sum = 0.0
        // Iterates over featureVectorX's indices, so featureVectorY and featureWeights must be at
        // least as long or an IndexOutOfBoundsException is thrown; extra entries are ignored.
        for (i in featureVectorX.indices) {
            sum += featureWeights[i] * Math.pow((featureVectorY[i] - featureVectorX[i]), 2.0)
        }
        // Each weight scales the squared difference. For example, X=[0,0], Y=[3,4] and weights
        // [1,1] give sqrt(25) = 5.
        return Math.sqrt(sum)
    }
}
