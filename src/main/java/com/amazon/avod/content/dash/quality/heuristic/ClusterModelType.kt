package com.amazon.avod.content.dash.quality.heuristic

/**
 * Enum that represents different cluster models for creating new cluster. Config will determine
 * which cluster model to apply on which network condition features to create new cluster.
 */
enum class ClusterModelType {
    /**
     * Only cluster model type; the default cluster model settings select it.
     */
    NEAREST_NEIGHBOUR
}
