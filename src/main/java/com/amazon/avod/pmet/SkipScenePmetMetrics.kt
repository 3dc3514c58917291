/*
 * Declares a single skip-scene metric parameter, reported under its constant name.
 */
package com.amazon.avod.pmet

import com.amazon.avod.metrics.pmet.MetricParameter

enum class SkipScenePmetMetrics : MetricParameter {
    SKIP_ELEMENT_CLICKED;

    override fun toReportableString(): String = name
}
