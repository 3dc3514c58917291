package com.amazon.avod.content.dash.quality.heuristic

/**
 * Enum that represents the type of feature computation use for calculating network condition. Config
 * will determine the type of feature computation to use to create new cluster.
 */
enum class FeatureComputationType {
    MOVING_AVERAGE,
    /**
     * The default feature computation settings select this type.
     */
    SLIDING_WINDOW
}
