/*
 * Defines ad feedback counter metric templates, each pairing a name template keyed by one state
 * enum with a value template keyed by a second enum. format turns these into a
 * ValidatedCounterMetric with the AD_FEEDBACK_ prefix, a fixed source and shared event data,
 * matching what AdFeedbackMetricReporter.emitCounterMetricName builds directly.
 */
package com.amazon.avod.media.ads.internal.adfeedbackreporting

import com.amazon.avod.media.ads.internal.AdPositionState
import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate
import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric
import com.amazon.avod.perf.MinervaEventData
import com.google.common.collect.ImmutableList

/**
 * Each constant's name template takes a single parameter class, and its value template a single
 * class under an empty key.
 */
enum class AdFeedbackMetrics
// Name then value template
constructor(private val nameTemplate: MetricNameTemplate, private val valueTemplates: MetricValueTemplates) : EnumeratedCounterMetricTemplate {

    // AF Ingress state
    AD_FEEDBACK_INGRESS_STATE(
            MetricNameTemplate("INGRESS_",
                    ImmutableList.of<Class<out MetricParameter>>(AdFeedbackIngressState::class.java)),
            MetricValueTemplates.emptyBuilder()
                    .add("", AdPositionState::class.java)
                    .build()
    ),

    // AF Form state
    AD_FEEDBACK_FORM_STATE(
            MetricNameTemplate("FORM_",
                    ImmutableList.of<Class<out MetricParameter>>(AdFeedbackFormState::class.java)),
            MetricValueTemplates.emptyBuilder()
                    .add("", AdPositionState::class.java)
                    .build()
    ),

    // AF Customer Experience state
    AD_FEEDBACK_CX(
            MetricNameTemplate("CX_",
                    ImmutableList.of<Class<out MetricParameter>>(AdFeedbackExperienceState::class.java)),
            MetricValueTemplates.emptyBuilder()
                    .add("", AdFeedbackCustomerExperience::class.java)
                    .build()
    );

    override fun format(
            nameParameters: ImmutableList<MetricParameter>,
            valueParameters: ImmutableList<ImmutableList<MetricParameter>>): ValidatedCounterMetric {
        // The formatted name always starts with AD_FEEDBACK_; how the FORM_, INGRESS_ or CX_ part
        // joins the parameter is decided by MetricNameTemplate.
        return ValidatedCounterMetric(
                AD_FEEDBACK_METRIC_PREFIX + nameTemplate.format(nameParameters),
                valueTemplates.format(valueParameters),
                { AD_FEEDBACK_METRIC_SOURCE },
                EVENT_DATA)
    }

    // Passes no name parameters and one empty value-parameter list; whether this validates against
    // the one-parameter templates above depends on the template classes.
    fun format(): ValidatedCounterMetric {
        return format(ImmutableList.of(), ImmutableList.of(ImmutableList.of()))
    }

    /** Helper class to quickly format name- or value-parameters as MetricParameters *without* using a pre-existing enum */
    class MetricParameterImpl(private val reportableMetric: String) : MetricParameter {
        /**
         * Returns the wrapped string unchanged, letting free-form text act as a name or value
         * parameter.
         */
        override fun toReportableString(): String = reportableMetric
    }

    companion object {
        /**
         * Uses the same group and schema as AdFeedbackMetricReporter, so both reporting paths
         * share event data.
         */
        private val EVENT_DATA = MinervaEventData(MinervaEventData.MetricGroup.AD_FEEDBACK,
                MinervaEventData.MetricSchema.AD_FEEDBACK_SIMPLE_METRIC_WITH_DTID)

        /**
         * The prefix on all Ad feedback metrics
         */
        private const val AD_FEEDBACK_METRIC_PREFIX = "AD_FEEDBACK_"

        /**
         * The source of all Ad feedback metrics
         */
        private const val AD_FEEDBACK_METRIC_SOURCE = AD_FEEDBACK_METRIC_PREFIX + "VOD"
    }
}
