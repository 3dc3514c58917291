@file:JvmName("QualityScoreBitrateSelectionComponentKt")

package com.amazon.avod.content.smoothstream.quality

/**
 * The minimum quality score number, representing lowest acceptable quality score.
 */
private const val MINIMUM_QUALITY_SCORE: Double = 0.0
