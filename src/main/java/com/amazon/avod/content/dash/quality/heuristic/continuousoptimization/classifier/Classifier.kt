package com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.classifier

/**
 * This interface offers a contract to classify a given feature vector into one of the prior learnt
 * clusters/ classes
 */
interface Classifier {

    /**
     * Classify the given feature vector
     *
     * @param featureVector The feature vector to be classified
     * @return The label of the class to which the featureVector belongs to
     */
    fun classify(featureVector: List<Double>): String?
}
