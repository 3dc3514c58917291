/*
 * Declares three named constants for quality score capping, with no behaviour attached.
 */
package com.amazon.avod.content.config

enum class QualityScoreCappingStrategy {
    NO_QUALITY_SCORE,
    MAX_QUALITY_SCORE,
    IDEAL_QUALITY_SCORE
}
