package com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.classifier

import com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.distancemeasure.DistanceMeasure

/**
 * Implementation of [Classifier] which assigns the cluster which is nearest (based on the distance
 * measure and feature weights) as the classification result. Requires the centroids settings for
 * each cluster used.
 *
 * @param distanceMeasure The distance measure to be used to calculate the nearest centroid
 * @param centroids The centroids of all the clusters
 * @param featureWeights The weights used for the distance calculation
 */
class NearestNeighborClassifier internal constructor(private val distanceMeasure: DistanceMeasure,
                                private val centroids: Map<String, List<Double>>,
                                private val featureWeights: List<Double>) : Classifier {

    override fun classify(featureVector: List<Double>): String? {
        validateFeatureVector(featureVector)
        return getNearestClusterLabel(featureVector)
    }

    /**
     * Checks whether the given vector matches the one used for the cluster model
     *
     * @param featureVector the given feature vector
     */
    private fun validateFeatureVector(featureVector: List<Double>) {
        // The size check runs before any distance is measured, so a mismatched vector throws
        // instead of being compared; centroid lengths are not checked.
        if (featureVector.size != featureWeights.size) {
            throw RuntimeException("Input feature vector does not match with the features used in cluster model")
        }
    }

    /**
     * Get the label of the nearest cluster
     *
     * @param featureVector The input feature vector
     * @return The cluster label which is nearest to [featureVector], or null if there are no centroids
     */
    private fun getNearestClusterLabel(featureVector: List<Double>): String? {
        // Starting at MAX_VALUE lets the first smaller distance win; with no centroids the label
        // stays null.
        var minDistance = Double.MAX_VALUE
        var clusterLabel: String? = null
        for (label in centroids.keys) {
            // The label comes from the map's own keys, so this lookup finds a value.
            val distance = distanceMeasure.measure(featureVector, centroids[label]!!, featureWeights)
            // The strict comparison keeps the earliest label in map iteration order on a tie, and
            // skips NaN distances.
            if (distance < minDistance) {
                minDistance = distance
                clusterLabel = label
            }
        }
        return clusterLabel
    }
}
