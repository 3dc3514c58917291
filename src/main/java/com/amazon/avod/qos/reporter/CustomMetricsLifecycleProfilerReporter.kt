/*
 * Turns lifecycle profiler timings into custom metric events and queues them on the media event
 * queue with the given context. It queues one event for each non-null trace.
 */
package com.amazon.avod.qos.reporter

import com.amazon.avod.media.events.MediaEventContext
import com.amazon.avod.media.events.MediaEventQueue
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsEvent
import com.amazon.avod.playback.LifecycleProfilerReporter
import com.amazon.avod.pmet.ContentTypePivot
import com.amazon.avod.pmet.LifecycleProfilerMetrics
import com.google.common.collect.ImmutableMap

class CustomMetricsLifecycleProfilerReporter(
        private val mediaEventQueue: MediaEventQueue,
        private val mediaEventContext: MediaEventContext?) : LifecycleProfilerReporter {

    /**
     * Null values are skipped, so an empty or all-null map queues nothing. Each remaining value is
     * converted to a double.
     */
    override fun reportMetric(traces: Map<LifecycleProfilerMetrics, Long?>, contentTypePivot: ContentTypePivot) {
        for ((metricName, value) in traces) {
            if (value != null) {
                val customMetricsEvent = AloysiusCustomMetricsEvent(ImmutableMap.of(
                        sanitizeNameForAloysius(metricName.toReportableString()), value.toDouble()))
                mediaEventQueue.add(customMetricsEvent, mediaEventContext)
            }
        }
    }

    /**
     * Replaces every dot with an underscore, so "a.b.c" becomes "a_b_c".
     */
    private fun sanitizeNameForAloysius(input: String): String {
        return input.replace('.', '_')
    }
}
