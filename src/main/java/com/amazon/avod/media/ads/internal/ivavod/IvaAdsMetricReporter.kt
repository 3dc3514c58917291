/*
 * Sends IVA ad metrics to the Profiler as a singleton. Counter and timer reports from
 * emitCounterMetric, emitCounterMetricName and emitTimerMetric go through two private function
 * fields that default to Profiler calls. The two value-parameter methods build and report through
 * ValidatedCounterMetricBuilder instead, bypassing those fields. Name-only counters and timers
 * share one MinervaEventData in the IVA_ADS group with the simple metric schema.
 */
package com.amazon.avod.media.ads.internal.ivavod

import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric
import com.amazon.avod.perf.MinervaEventData
import com.amazon.avod.perf.Profiler
import com.amazon.avod.perf.SimpleTimerMetric
import com.amazon.avod.perf.TimerMetric
import com.google.common.collect.ImmutableList

object IvaAdsMetricReporter {
    private const val IVA_METRIC_PREFIX = "IVA_PV_"
    private const val IVA_METRIC_SOURCE = "IVA_VOD_LINEAR"

    /**
     * This is a var holding a lambda, so counter reports go through one replaceable function
     * instead of calling Profiler directly.
     */
    private var counterMetricReporter: (ValidatedCounterMetric) -> Unit = { counterMetric ->
        Profiler.reportCounterFromValidatedCounterMetric(counterMetric)
    }

    private var timerMetricReporter: (TimerMetric) -> Unit = { timerMetric ->
        Profiler.reportTimerMetric(timerMetric)
    }

    private val EVENT_DATA = MinervaEventData(MinervaEventData.MetricGroup.IVA_ADS, MinervaEventData.MetricSchema.IVA_ADS_SIMPLE_METRIC)
    private val DEFAULT_TYPE_LIST: ImmutableList<String> = ImmutableList.of("Counter")

    // Predefined metrics
    fun emitCounterMetric(ivaAdsMetrics: IvaAdsMetrics) {
        counterMetricReporter.invoke(ivaAdsMetrics.format())
    }

    fun emitCounterMetricName(metricName: String) {
        // For metricName "AdStart" the counter is named "IVA_PV_AdStart", typed ["Counter"], and
        // sourced "IVA_VOD_LINEAR".
        val countMetric = ValidatedCounterMetric(IVA_METRIC_PREFIX + metricName, DEFAULT_TYPE_LIST, { IVA_METRIC_SOURCE }, EVENT_DATA)
        counterMetricReporter.invoke(countMetric)
    }

    fun emitCounterMetricValueParameters(ivaAdsMetrics: IvaAdsMetrics, metricParameter: MetricParameter) {
        // This reports through the builder, not counterMetricReporter, so replacing that field
        // doesn't affect this path.
        ValidatedCounterMetricBuilder(ivaAdsMetrics, false)
                .addValueParameter(metricParameter)
                .report()
    }

    fun emitCounterMetricValueParametersWithIncrementedValue(ivaAdsMetrics: IvaAdsMetrics, metricParameter: MetricParameter, incrementValue: Long) {
        ValidatedCounterMetricBuilder(ivaAdsMetrics, false)
                .addValueParameter(metricParameter)
                .setIncrementValue(incrementValue)
                .report()
    }

    fun emitTimerMetric(metricName: String, durationMillis: Long) {
        // The wall-clock time is taken at this call. The name is used as given, without the
        // IVA_PV_ prefix that emitCounterMetricName adds.
        val timerMetric = SimpleTimerMetric(metricName, System.currentTimeMillis(), durationMillis, EVENT_DATA)
        timerMetricReporter.invoke(timerMetric)
    }
}
