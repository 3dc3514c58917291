/*
 * Defines one counter metric per Sonar component. Each constant pairs a name template built from
 * its component's name with a default value template and NORMAL priority. All constants share the
 * same name parameter slots, value template, priority, companion EVENT_DATA and
 * PlayerMetricComponent.PLAYBACK component, so they differ only in the MetricComponents entry that
 * supplies the name. The format methods implement EnumeratedCounterMetricTemplate and turn name
 * and value parameters into a ValidatedCounterMetric. SonarMetricReporter hands these constants to
 * ValidatedCounterMetricBuilder. To add a counter, add a constant of the same shape before the
 * closing semicolon.
 */
package com.amazon.avod.sonarclientsdk.platform.metrics

import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate
import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.PlayerMetricComponent
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric
import com.amazon.avod.metrics.pmet.util.Separator
import com.amazon.avod.perf.MetricPriority
import com.amazon.avod.perf.MinervaEventData
import com.google.common.collect.ImmutableList

/**
 * A list of Counter for Sonar
 * Every Sonar counter metric add in a new line in this file
 */
enum class SonarCounterMetric(
    val nameTemplate: MetricNameTemplate,
    val valueTemplate: MetricValueTemplates,
    val priority: MetricPriority
) : EnumeratedCounterMetricTemplate {
    /**
     * The name template is the component name followed by two parameter slots, a Separator and
     * then a ComponentMethod, so name parameters are given in that order. For example,
     * SonarMetricReporter's single-parameter reportCounter puts Separator.COLON ahead of the
     * caller's parameter. Every constant below repeats this exact shape and changes only the
     * MetricComponents entry, so a different slot list here would change what callers must pass
     * for this one constant.
     */
    SONAR_CONTROLLER(
        nameTemplate = MetricNameTemplate(
            MetricComponents.SONAR_CONTROLLER.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    /**
     * Counts under this constant take their name from a separate component entry, so they stay
     * apart from SONAR_CONTROLLER's counts rather than being added to them.
     */
    SONAR_CONTROLLER_EXCEPTION(
        nameTemplate = MetricNameTemplate(
            MetricComponents.SONAR_CONTROLLER_EXCEPTION.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    SONAR_OBSERVATION_CONTROLLER(
        nameTemplate = MetricNameTemplate(
            MetricComponents.SONAR_OBSERVATION_CONTROLLER.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    /**
     * This is the same pairing as the controller pair above: a separate component entry keeps
     * these counts apart from SONAR_OBSERVATION_CONTROLLER's.
     */
    SONAR_OBSERVATION_CONTROLLER_EXCEPTION(
        nameTemplate = MetricNameTemplate(
            MetricComponents.SONAR_OBSERVATION_CONTROLLER_EXCEPTION.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    BOOTSTRAP(
        nameTemplate = MetricNameTemplate(
            MetricComponents.BOOTSTRAP.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    BOOTSTRAP_SYNCHRONIZE(
        nameTemplate = MetricNameTemplate(
            MetricComponents.BOOTSTRAP_SYNCHRONIZE.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    ACTION_PROCESSOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.ACTION_PROCESSOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    HTTP_ACTIVE_MONITOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.HTTP_ACTIVE_MONITOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    LOAD_TEST_CONTROLLER(
        nameTemplate = MetricNameTemplate(
            MetricComponents.LOAD_TEST_CONTROLLER.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    REBUFFER_EVALUATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.REBUFFER_EVALUATOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    REBUFFER_COMPLETE_EVALUATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.REBUFFER_COMPLETE_EVALUATOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    NETWORK_OUTAGE_EVALUATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.NETWORK_OUTAGE_EVALUATOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    FRAGMENT_ACQUISITION_EVALUATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.FRAGMENT_ACQUISITION_EVALUATOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    SYE_METRICS_EVENT_EVALUATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.SYE_METRICS_EVENT_EVALUATOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    PROXY_EVENT_EVALUATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.PROXY_EVENT_EVALUATOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    REPORTER(
        nameTemplate = MetricNameTemplate(
            MetricComponents.REPORTER.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    SONAR_NOTIFICATION_EVENT_GENERATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.SONAR_NOTIFICATION_EVENT_GENERATOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    FEEDBACK_REPORTER(
        nameTemplate = MetricNameTemplate(
            MetricComponents.FEEDBACK_REPORTER.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    OFFLINE_STORAGE(
        nameTemplate = MetricNameTemplate(
            MetricComponents.OFFLINE_STORAGE.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    CPU_INFO(
        nameTemplate = MetricNameTemplate(
            MetricComponents.CPU_INFO.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    APP_CPU_INFO(
        nameTemplate = MetricNameTemplate(
            MetricComponents.APP_CPU_INFO.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    UX_OBSERVATION_RESOLVER(
        nameTemplate = MetricNameTemplate(
            MetricComponents.UX_OBSERVATION_RESOLVER.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    PROACTIVE_REPORT_CONTROLLER(
        nameTemplate = MetricNameTemplate(
            MetricComponents.PROACTIVE_REPORT_CONTROLLER.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    TRACEROUTE_ACTIVE_MONITOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.TRACEROUTE_ACTIVE_MONITOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    EVENT_GENERATOR_CONTROLLER(
        nameTemplate = MetricNameTemplate(
            MetricComponents.EVENT_GENERATOR_CONTROLLER.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    /**
     * The name comes from MetricComponents.PLAYBACK_RESTART_EVENT_MONITOR even though this
     * constant ends in EVALUATOR. The reported name follows the component entry, not the
     * constant's own name, so renaming the constant leaves the metric name unchanged.
     */
    PLAYBACK_RESTART_EVENT_EVALUATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.PLAYBACK_RESTART_EVENT_MONITOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    PASSIVE_EVENT_MONITOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.PASSIVE_EVENT_MONITOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    /**
     * As with PLAYBACK_RESTART_EVENT_EVALUATOR, the metric name comes from the MONITOR component
     * entry, not from this constant's name.
     */
    SYE_FALLBACK_MID_STREAM_EVENT_EVALUATOR(
        nameTemplate = MetricNameTemplate(
            MetricComponents.SYE_FALLBACK_MID_STREAM_EVENT_MONITOR.componentName,
            ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
        valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
        priority = MetricPriority.NORMAL
    ),
    /**
     * This entry is indented differently from the constants above but is built the same way; the
     * indentation has no effect on the metric.
     */
    SONAR_CDN_RANK_CONTROLLER(
            nameTemplate = MetricNameTemplate(
                    MetricComponents.SONAR_CDN_RANK_CONTROLLER.componentName,
                    ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
            valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
            priority = MetricPriority.NORMAL
    ),
    /**
     * The semicolon after this last constant ends the entry list. New counters go before it, with
     * a comma after the previous entry.
     */
    SONAR_CDN_RANK_CONTROLLER_EXCEPTION(
            nameTemplate = MetricNameTemplate(
                    MetricComponents.SONAR_CDN_RANK_CONTROLLER_EXCEPTION.componentName,
                    ImmutableList.of<Class<out MetricParameter>>(Separator::class.java, ComponentMethod::class.java)),
            valueTemplate =  MetricValueTemplates.defaultBuilder().build(),
            priority = MetricPriority.NORMAL
    );

    /**
     * One MinervaEventData lives in the companion object and is shared by every constant. It is
     * read only inside format, after all constants exist.
     */
    companion object {
        /**
         * Every metric formatted by this enum is tagged with the SONAR group and the
         * SONAR_SIMPLE_METRIC_WITH_DTID schema, so changing either affects every Sonar counter at
         * once.
         */
        private val EVENT_DATA = MinervaEventData(
            MinervaEventData.MetricGroup.SONAR,
            MinervaEventData.MetricSchema.SONAR_SIMPLE_METRIC_WITH_DTID)
    }

    /**
     * Builds the metric from the constant's own templates. nameParameters fill the Separator and
     * ComponentMethod slots, and valueParameters, a list of parameter lists, is formatted by the
     * default value template. The component is always PlayerMetricComponent.PLAYBACK, whichever
     * Sonar component the constant names. Priority comes from the constant and event data from the
     * companion. No increment is passed, so the increment is whatever this ValidatedCounterMetric
     * constructor applies.
     */
    override fun format(
        nameParameters: ImmutableList<MetricParameter>,
        valueParameters: ImmutableList<ImmutableList<MetricParameter>>
    ): ValidatedCounterMetric {

        return ValidatedCounterMetric(
            nameTemplate.format(nameParameters),
            valueTemplate.format(valueParameters),
            PlayerMetricComponent.PLAYBACK,
            priority,
            EVENT_DATA
        )
    }

    /**
     * This overload does the same work as the one above but also passes incrementValue to
     * ValidatedCounterMetric, alongside the same formatted name and value, component, priority and
     * event data.
     */
    override fun format(
        nameParameters: ImmutableList<MetricParameter>,
        valueParameters: ImmutableList<ImmutableList<MetricParameter>>,
        incrementValue: Long
    ): ValidatedCounterMetric {
        // The only difference from the other overload's constructor call is incrementValue, placed
        // after the formatted value. When changing the component, priority or event data, change
        // both overloads together so counters reported either way stay alike.
        return ValidatedCounterMetric(
            nameTemplate.format(nameParameters),
            valueTemplate.format(valueParameters),
            incrementValue,
            PlayerMetricComponent.PLAYBACK,
            priority,
            EVENT_DATA
        )
    }
}
