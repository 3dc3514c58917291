/*
 * Enum constants for chaptering events, each reported under its own constant name.
 */
package com.amazon.avod.pmet

import com.amazon.avod.metrics.pmet.MetricParameter

enum class CardStitchingMetrics : MetricParameter {
    CHAPTERING,
    CHAPTERING_FROM_AUX,
    CHAPTERING_TO_BEGINNING_OF_AUX;

    override fun toReportableString(): String = name
}
