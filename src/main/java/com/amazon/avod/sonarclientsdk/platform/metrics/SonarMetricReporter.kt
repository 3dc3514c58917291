/*
 * Reports Sonar counters by handing a SonarCounterMetric to ValidatedCounterMetricBuilder, adding
 * name and optional value parameters, then calling report. The class holds no state, so the shared
 * instance and injected instances behave alike.
 */
package com.amazon.avod.sonarclientsdk.platform.metrics

import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder
import com.amazon.avod.metrics.pmet.util.Separator
import com.google.common.collect.ImmutableList

import javax.inject.Inject

class SonarMetricReporter @Inject constructor() {

    companion object {
        private val instance = SonarMetricReporter()

        fun getInstance(): SonarMetricReporter = instance
    }

    /**
     * Prepends Separator.COLON to fill the template's Separator slot, so callers pass only the
     * second name parameter.
     */
    fun reportCounter(
        metricEvent: SonarCounterMetric,
        nameParameter: MetricParameter) {
        ValidatedCounterMetricBuilder(metricEvent)
            .addNameParameters(ImmutableList.of(Separator.COLON, nameParameter))
            .report()
    }

    /**
     * Callers supply the whole list, including the Separator.
     */
    fun reportCounter(
        metricEvent: SonarCounterMetric,
        nameParameters: ImmutableList<MetricParameter>) {
        ValidatedCounterMetricBuilder(metricEvent)
            .addNameParameters(nameParameters)
            .report()
    }

    fun reportCounter(
        metricEvent: SonarCounterMetric,
        nameParameters: ImmutableList<MetricParameter>,
        valueParameters: ImmutableList<ImmutableList<MetricParameter>>) {
        ValidatedCounterMetricBuilder(metricEvent)
            .addNameParameters(nameParameters)
            .addListValueParameters(valueParameters)
            .report()
    }
}
