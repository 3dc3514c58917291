/*
 * Groups HFR performance evaluator counter parameters, each reported under its constant name.
 */
package com.amazon.avod.pmet

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * The private constructor leaves the class only as a namespace for the nested enum.
 */
class HighFrameRatePerfEvaluatorMetrics private constructor() {
    /** Metrics specific to the HFR Performance Evaluator */
    internal enum class CounterMetric : MetricParameter {
        HFR_FALLBACK_DUE_TO_RENDERER_STALL,
        HFR_FALLBACK_DUE_TO_FRAME_DROPS,
        DISABLE_HFR_PERF_EVALUATOR,
        HFR_PERF_EVALUATOR_IN_USE;

        override fun toReportableString(): String {
            return name
        }
    }
}
