/*
 * Defines three counter metric templates for the media quality settings, each pairing a name
 * template, value templates and a priority. Callers pass name and value parameters to format,
 * which fills both templates. It then wraps the result with the playback component, the entry's
 * priority and the event data shared through the companion. All three entries build their name
 * from the same MEDIA_QUALITY_SETTINGS metric name, so they differ only in which parameter enum
 * fills the value.
 */
package com.amazon.avod.pmet

import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate
import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.metrics.pmet.PlayerMetricComponent
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate
import com.amazon.avod.metrics.pmet.internal.MetricValueTemplates
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric
import com.amazon.avod.perf.MetricPriority
import com.amazon.avod.perf.MinervaEventData
import com.google.common.collect.ImmutableList

/** Class for managing metrics for the media quality settings. */
internal enum class EnumeratedMediaQualitySettingsMetric private constructor(
    val nameTemplate: MetricNameTemplate,
    val valueTemplates: MetricValueTemplates,
    val priority: MetricPriority) : EnumeratedCounterMetricTemplate {
    /**
     * Value parameters for this entry come from WifiToggleMetric, which is ENABLE or DISABLE.
     */
    WIFI_TOGGLE(MetricNameTemplate(PlaybackPmetMetric.MEDIA_QUALITY_SETTINGS.metricName),
                MetricValueTemplates.emptyBuilder()
                        .add("", MediaQualitySettingsMetric.WifiToggleMetric::class.java)
                        .build(),
                MetricPriority.NORMAL),
    /**
     * Value parameters for this entry are the selected quality level from
     * MediaQualityDialogMetric.
     */
    SETTINGS_SELECTION_CHANGED(MetricNameTemplate(PlaybackPmetMetric.MEDIA_QUALITY_SETTINGS.metricName),
                               MetricValueTemplates.emptyBuilder()
                                       .add("", MediaQualitySettingsMetric.MediaQualityDialogMetric::class.java)
                                       .build(),
                               MetricPriority.NORMAL),
    /**
     * Built from the default builder with nothing added, unlike the two entries above.
     */
    MEDIA_QUALITY_SETTINGS_SHOWN(MetricNameTemplate(PlaybackPmetMetric.MEDIA_QUALITY_SETTINGS.metricName),
                                 MetricValueTemplates.defaultBuilder().build(),
                                 MetricPriority.NORMAL);


    /**
     * Formats a counter without an explicit increment; the overload below differs only in passing
     * incrementValue through.
     */
    override fun format(nameParameters: ImmutableList<MetricParameter>,
                        valueParameters: ImmutableList<ImmutableList<MetricParameter>>): ValidatedCounterMetric {
        return ValidatedCounterMetric(
                nameTemplate.format(nameParameters),
                valueTemplates.format(valueParameters),
                PlayerMetricComponent.PLAYBACK,
                priority,
                MINERVA_EVENT_DATA)
    }

    /**
     * incrementValue is handed to ValidatedCounterMetric as given, with no range check here.
     */
    override fun format(nameParameters: ImmutableList<MetricParameter>,
                        valueParameters: ImmutableList<ImmutableList<MetricParameter>>,
                        incrementValue: Long): ValidatedCounterMetric {
        return ValidatedCounterMetric(
                nameTemplate.format(nameParameters),
                valueTemplates.format(valueParameters),
                incrementValue,
                PlayerMetricComponent.PLAYBACK,
                priority,
                MINERVA_EVENT_DATA)
    }

    companion object {
        /**
         * There is one shared instance, so every entry and both format overloads report under the
         * same group and schema.
         */
        val MINERVA_EVENT_DATA = MinervaEventData(
                MinervaEventData.MetricGroup.PLAYBACK_MISC,
                MinervaEventData.MetricSchema.PLAYBACK_MISC_SIMPLE_METRIC_WITH_DTID)
    }
}
