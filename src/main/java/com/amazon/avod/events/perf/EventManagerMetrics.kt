/*
 * Defines the EventManager's counter metric templates. Each constant joins a fixed prefix with its
 * own name fragment and takes one EventType parameter. format fills that name from the caller's
 * parameters and pairs it with a source and event data shared through the companion object.
 */
package com.amazon.avod.events.perf

import com.amazon.avod.events.EventType
import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate
import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.MetricSource
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric
import com.amazon.avod.perf.MinervaEventData
import com.google.common.collect.ImmutableList

private const val METRIC_PREFIX = "EventManager:"

/**
 * Counter metrics of the EventManager, named "EventManager:<metric>:<event type>" and reported in the
 * event management group.
 */
enum class EventManagerMetrics(nameTemplate: String) : EnumeratedCounterMetricTemplate {
    /**
     * Time from an event's creation until it is processed; the name takes the event's [EventType].
     */
    EVENT_TIME_TO_PROCESS("TimeToProcess:");

    /**
     * The template expects exactly one parameter, of class EventType. For EVENT_TIME_TO_PROCESS
     * the base text is "EventManager:TimeToProcess:".
     */
    private val metricNameTemplate =
        MetricNameTemplate(METRIC_PREFIX + nameTemplate, ImmutableList.of<Class<out MetricParameter>>(EventType::class.java))

    /**
     * valueParameters is never read. Every result is counter-only, and only the name changes with
     * metricParameters.
     */
    override fun format(
        metricParameters: ImmutableList<MetricParameter>,
        valueParameters: ImmutableList<ImmutableList<MetricParameter>>
    ): ValidatedCounterMetric =
        ValidatedCounterMetric(
            metricNameTemplate.format(metricParameters),
            EnumeratedCounterMetricTemplate.COUNTER_ONLY,
            METRIC_SOURCE,
            EVENT_DATA
        )

    /**
     * These are built once and shared by every constant, so all counters report under the same
     * source name, metric group and simple-metric schema.
     */
    private companion object {
        val METRIC_SOURCE = object : MetricSource {
            override fun name(): String = "EVENT_MANAGEMENT"
        }
        val EVENT_DATA = MinervaEventData(
            MinervaEventData.MetricGroup.EVENT_MANAGEMENT,
            MinervaEventData.MetricSchema.EVENT_MANAGEMENT_SIMPLE_METRIC
        )
    }
}
