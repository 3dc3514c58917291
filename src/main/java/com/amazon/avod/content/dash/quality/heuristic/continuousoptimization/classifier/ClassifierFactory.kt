package com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.classifier

import com.amazon.avod.content.dash.quality.heuristic.ClassifierSettings
import com.amazon.avod.content.dash.quality.heuristic.ClassifierType
import com.amazon.avod.content.dash.quality.heuristic.ClusterModelSettings
import com.amazon.avod.content.dash.quality.heuristic.DistanceMeasureType
import com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.distancemeasure.DistanceMeasure
import com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.distancemeasure.EuclideanDistance

/**
 * An object which provides the [Classifier] to be used for classification of
 * cluster
 */
object ClassifierFactory {

    /**
     * Create the classifier object
     *
     * @param classifierSettings The classifier settings
     * @param clusterModelSettings The settings for the cluster model
     * @return [Classifier] instance
     */
    fun createClassifier(classifierSettings: ClassifierSettings,
                         clusterModelSettings: ClusterModelSettings): Classifier = when (classifierSettings.type) {
            // This when has no else branch, so adding a ClassifierType breaks compilation until a
            // branch is added here.
            ClassifierType.NEAREST_NEIGHBOUR -> {
                val distanceMeasure = createDistanceMeasure(classifierSettings.distanceMeasureType)
                // classify later throws unless each feature vector has exactly featureWeights.size
                // entries, so these settings fix the expected vector length.
                NearestNeighborClassifier(distanceMeasure,
                                          clusterModelSettings.centroids,
                                          clusterModelSettings.featureWeights)
            }
        }

    /**
     * Create the distance measure corresponding to the given type
     *
     * @param distanceMeasureType The enum indicating which distance measure to create the object for
     * @return [DistanceMeasure] object
     */
    private fun createDistanceMeasure(distanceMeasureType: DistanceMeasureType): DistanceMeasure =
            when (distanceMeasureType) {
                // This when is exhaustive over DistanceMeasureType too; a new measure type needs a
                // branch here before it compiles.
                DistanceMeasureType.EUCLIDEAN_DISTANCE -> EuclideanDistance()
            }
}
