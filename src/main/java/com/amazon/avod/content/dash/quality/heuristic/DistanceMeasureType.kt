package com.amazon.avod.content.dash.quality.heuristic

/**
 * Enum that represents different distance metrics for creating new cluster. Config will determine
 * Distance metric to use to create new cluster.
 */
enum class DistanceMeasureType {
    /**
     * Only distance metric; the default classifier settings select it.
     */
    EUCLIDEAN_DISTANCE
}
