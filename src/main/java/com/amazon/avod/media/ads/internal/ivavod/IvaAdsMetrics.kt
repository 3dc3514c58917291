/*
 * Builds counter metrics for interactive ads from a closed set of templates. Each subclass fixes a
 * name template, a value template that takes one parameter type, and a baseline flag. Calling
 * format joins a prefix (picked by the flag) with the formatted name, formats the values, and
 * attaches a constant source and shared event data. The native quality metrics are data classes
 * that take the flag per instance and default it to false. The Surface X and SFX metrics are
 * singletons with the flag fixed to true.
 */
package com.amazon.avod.media.ads.internal.ivavod

import com.amazon.avod.ads.parser.vast.iva.SurfaceXMetricParameters
import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate
import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric
import com.amazon.avod.perf.MinervaEventData
import com.google.common.collect.ImmutableList

/**
 * IVA Video on Demand and live metrics pre-defined templates.
 * In each case only a template of the metric name is defined and metric parameters
 * ([surfacex metric parameters][com.amazon.avod.ads.parser.vast.iva.SurfaceXMetricParameters] or others)
 * will be passed as metric value parameters when [IvaAdsMetrics.format] is invoked.
 *
 * metric source: IVA_VOD_LINEAR
 */
sealed class IvaAdsMetrics(private val nameTemplate: MetricNameTemplate,
                           private val valueTemplates: MetricValueTemplates,
                           private val isBaselineCXEnabled: Boolean) : EnumeratedCounterMetricTemplate {
    /**
     * Constants shared by every subclass, so every formatted metric carries the same source and
     * event data.
     */
    companion object {
        private const val IVA_METRIC_SOURCE = "IVA_VOD_LINEAR"
        /**
         * Built once and attached to every metric this class creates.
         */
        private val EVENT_DATA = MinervaEventData(MinervaEventData.MetricGroup.IVA_ADS,
                MinervaEventData.MetricSchema.IVA_ADS_SIMPLE_METRIC)
    }

    /**
     * Creates a metric with only metric name without any parameters or value.
     * This is only applicable to metrics without any parameters
     */
    fun format(): ValidatedCounterMetric {
        // No name parameters, so the name template is formatted with nothing to fill in.
        val nameParameters = ImmutableList.of<MetricParameter>()
        // The value parameters are a list of rows. This is one row with no parameters, not an
        // empty list of rows.
        val allValueParameters = ImmutableList.of(nameParameters)

        // Sends the call through the override, so the prefix logic lives in one place.
        return format(nameParameters, allValueParameters)
    }

    /**
     * Callers with data use this form. For example, they pass one row holding a
     * MetricParameterImpl, which matches the single value slot these templates declare.
     */
    override fun format(nameParameters: ImmutableList<MetricParameter>,
                        valueParameters: ImmutableList<ImmutableList<MetricParameter>>): ValidatedCounterMetric {
        // The flag decides the prefix. A native metric built with the default false gets a
        // different prefix from the Surface X singletons, which pass true.
        val metricState = IvaMetricsHelper.getIvaMetricPrefix(isBaselineCXEnabled)

        // The metric name is plain string joining: the prefix followed by the formatted template,
        // such as prefix plus "NATIVE_Error".
        return ValidatedCounterMetric(metricState + nameTemplate.format(nameParameters),
                valueTemplates.format(valueParameters),
                { IVA_METRIC_SOURCE },
                EVENT_DATA)
    }

    /**
     * Quality Metrics
     */
    data class IVA_NATIVE_CREATIVE_STATUS(private val isBaselineCXEnabled: Boolean = false)
        : IvaAdsMetrics(MetricNameTemplate("NATIVE_CreativeStatus"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(),
                    isBaselineCXEnabled)

    /**
     * Same shape as the creative status metric. Only the name differs.
     */
    data class IVA_NATIVE_ERROR(private val isBaselineCXEnabled: Boolean = false)
        :IvaAdsMetrics(MetricNameTemplate("NATIVE_Error"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(),
                    isBaselineCXEnabled)
    /**
     * The flag is per instance, so two instances with different flags format with different
     * prefixes.
     */
    data class IVA_NATIVE_CTA_DISPLAYED(private val isBaselineCXEnabled: Boolean = false)
        : IvaAdsMetrics(MetricNameTemplate("NATIVE_CTADisplayed"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(),
                isBaselineCXEnabled)
    /**
     * Pairs with the displayed metric through the name only. The value slot takes a
     * MetricParameterImpl.
     */
    data class IVA_NATIVE_CTA_INVOKED(private val isBaselineCXEnabled: Boolean = false)
        : IvaAdsMetrics(MetricNameTemplate("NATIVE_CTAInvoked"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(),
                    isBaselineCXEnabled)
    /**
     * Unlike the other native metrics, its value slot expects an IvaCtaDisplayState.
     */
    data class IVA_CTA_DISPLAY_STATE(private val isBaselineCXEnabled: Boolean = false)
        : IvaAdsMetrics(MetricNameTemplate("CTADisplayState"),
            MetricValueTemplates.emptyBuilder().add("", IvaCtaDisplayState::class.java).build(),
            isBaselineCXEnabled)

    /**
     * Surface X Metrics
     */
    data object IVA_SX_CREATIVE_STATUS : IvaAdsMetrics(MetricNameTemplate("SX_CreativeStatus"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(), true)

    /**
     * A singleton with the flag fixed to true, so it always uses that prefix.
     */
    data object IVA_SX_ERROR : IvaAdsMetrics(MetricNameTemplate("SX_Error"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(), true)

    /**
     * Same value shape as the other Surface X metrics.
     */
    data object IVA_SX_CTA_DISPLAYED : IvaAdsMetrics(MetricNameTemplate("SX_CTADisplayed"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(), true)

    /**
     * Only the name template sets it apart from the displayed metric.
     */
    data object IVA_SX_CTA_INVOKED : IvaAdsMetrics(MetricNameTemplate("SX_CTAInvoked"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(), true)

    /**
     * Takes a plain string parameter, like the other Surface X metrics.
     */
    data object IVA_SX_CACHE_METRICS : IvaAdsMetrics(MetricNameTemplate("SX_CacheMetrics"),
            MetricValueTemplates.emptyBuilder().add("", MetricParameterImpl::class.java).build(), true)

    /**
     * Its value slot expects SurfaceXMetricParameters instead of a plain string holder.
     */
    data object IVA_SFX : IvaAdsMetrics(MetricNameTemplate("SFX_IVA:ADFORMATS"),
            MetricValueTemplates.emptyBuilder().add("", SurfaceXMetricParameters::class.java).build(), true)
    /**
     * Differs from IVA_SFX only in its name template.
     */
    data object IVA_SFX_VOD : IvaAdsMetrics(MetricNameTemplate("SFX_IVA:VOD"),
            MetricValueTemplates.emptyBuilder().add("", SurfaceXMetricParameters::class.java).build(), true)

    /**
     * A MetricParameter Holder which receives only string parameter
     */
    class MetricParameterImpl(private val reportableMetric: String) : MetricParameter {
        // Reports the string given at construction, unchanged.
        override fun toReportableString() = reportableMetric
    }
}
