package com.amazon.avod.media.ads.internal.adfeedbackreporting

import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric
import com.amazon.avod.perf.MinervaEventData
import com.amazon.avod.perf.Profiler
import com.amazon.avod.perf.SimpleTimerMetric
import com.amazon.avod.perf.TimerMetric
import com.google.common.collect.ImmutableList

/**
 * Simple utility methods for reporting Ad Feedback + MCX Metrics. These methods should be used
 * through [com.amazon.avod.media.ads.internal.adfeedbackreporting.AdFeedbackReporter] as it runs on a async-thread
 *
 * Ad Feedback (AF) Metrics include:
 *
 * AF Ingress/CTA: Individual CTA click rates - customer clicked the "Give Feedback" CTA
 * AF Ingress shown - templates for all supported types of ingress/CTA
 * AF Form state: Intermediate states & failures in form submission
 */
object AdFeedbackMetricReporter {
    /** The prefix on all Ad feedback metrics */
    private const val AD_FEEDBACK_METRIC_PREFIX = "AD_FEEDBACK_"

    /**
     * The source of all Ad feedback metrics
     */
    private const val AD_FEEDBACK_METRIC_SOURCE = AD_FEEDBACK_METRIC_PREFIX + "VOD"

    /**
     * Report that the given counter-metric was changed. Used for one-off, simple metrics
     * with no parameters.
     */
    private var counterMetricReporter: (metric: ValidatedCounterMetric) -> Unit =  {
        Profiler.reportCounterFromValidatedCounterMetric(it)
    }

    /**
     * Report the given timer-metric.
     */
    private var timerMetricReporter: (metric: TimerMetric) -> Unit = {
        Profiler.reportTimerMetric(it)
    }

    /**
     * Same group and schema as the EVENT_DATA in AdFeedbackMetrics, so both emit paths report into
     * the same event group.
     */
    private val EVENT_DATA = MinervaEventData(MinervaEventData.MetricGroup.AD_FEEDBACK,
            MinervaEventData.MetricSchema.AD_FEEDBACK_SIMPLE_METRIC_WITH_DTID)

    /**
     * The default list of types for counter metrics.
     */
    private val DEFAULT_TYPE_LIST = ImmutableList.of<String>("Counter")

    /**
     * Emits a counter metric from [AdFeedbackMetrics] with a single value parameter.
     *
     * @param adFeedbackMetrics the enum name to bind as the metric name
     * @param metricParameter the enum name to bind as the metric value parameter.
     */
    fun emitCounterMetricValueParameters(
            adFeedbackMetrics: AdFeedbackMetrics,
            metricParameter: MetricParameter) {
        // Goes through the enum's own template and ValidatedCounterMetricBuilder, not
        // counterMetricReporter, so replacing that reporter does not affect this path.
        ValidatedCounterMetricBuilder(adFeedbackMetrics, false)
                .addValueParameter(metricParameter)
                .report()
    }

    /**
     * Emits a counter metric from [AdFeedbackMetrics] with defining parameters included as part of
     * the metric name.
     *
     * @param adFeedbackMetrics the enum name to bind as the metric name
     * @param namedParameter the enum name that corresponds to the predefined name parameter
     * corresponding to the particular enum.
     * @param valueParameter the enum name to bind as the metric value parameter.
     */
    fun emitCounterMetricWithParameters(
            adFeedbackMetrics: AdFeedbackMetrics,
            namedParameter: MetricParameter,
            valueParameter: MetricParameter) {
        // The name parameter corresponds to the class in the enum's MetricNameTemplate, e.g. an
        // AdFeedbackFormState for AD_FEEDBACK_FORM_STATE.
        ValidatedCounterMetricBuilder(adFeedbackMetrics, false)
                .addNameParameter(namedParameter)
                .addValueParameter(valueParameter)
                .report()
    }

    /**
     * Emits a one-off metric with the given name
     * @param metricName The name of the metric to emit
     */
    fun emitCounterMetricName(metricName: String) {
        // Example: metricName "QR_TIMEOUT" is emitted as "AD_FEEDBACK_QR_TIMEOUT" with the single
        // type "Counter" and source "AD_FEEDBACK_VOD".
        counterMetricReporter.invoke(
                ValidatedCounterMetric(
                        AD_FEEDBACK_METRIC_PREFIX + metricName,
                        DEFAULT_TYPE_LIST,
                        { AD_FEEDBACK_METRIC_SOURCE },
                        EVENT_DATA))
    }

    /**
     * Emits a timer metric with the given duration, stamped with the current time.
     *
     * @param metricName The name of the metric to track
     * @param durationMillis The run-time, in milliseconds, that this method should report.
     */
    fun emitTimerMetric(metricName: String, durationMillis: Long) {
        // The timestamp is taken when this runs; through AdFeedbackReporter that is on the
        // background thread, so it can trail the measured event.
        timerMetricReporter.invoke(
                SimpleTimerMetric(
                        AD_FEEDBACK_METRIC_PREFIX + metricName,
                        System.currentTimeMillis(),
                        durationMillis,
                        EVENT_DATA))
    }

}
