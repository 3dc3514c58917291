/*
 * Classifier kinds the settings can name; nearest neighbour is the only one.
 */
package com.amazon.avod.content.dash.quality.heuristic

enum class ClassifierType {
    NEAREST_NEIGHBOUR
}
