package com.amazon.avod.playback.session.workflow

import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsEvent
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter
import com.amazon.avod.playback.LifecycleProfiler
import com.amazon.avod.playback.LifecycleProfilerReporter
import com.amazon.avod.pmet.ContentTypePivot
import com.amazon.avod.pmet.LifecycleProfilerMetrics
import com.google.common.collect.ImmutableMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * Custom metrics reporter to be used by media workflow phases that aren't supposed to stay in the [LifecycleProfiler].
 * The cache is initially unblocked, meaning that any reported `Traces` are cached and written to
 * Aloysius upon the call of [.reportAccumulatedMetrics], which will also internally disable writes to the cache from then
 * on. Calling [.reset] resets that logic back.
 *
 *
 * For this approach to make sense, callers should ensure calls to [CustomMetricsAccumulator] happen before
 * any internal reports via `Traces`.
 */
class CustomMetricsAccumulator {
    /**
     * Keyed by metric name, so a repeated name replaces the earlier value and only the last
     * duration is reported.
     */
    private val accumulatedMetrics: ConcurrentMap<String, Long> = ConcurrentHashMap()

    @Volatile
    private var hasReported = false

    /** Report a metric that was measured directly in the code.  */
    fun accumulate(metricName: String, durationMillis: Long) {
        // After reportAccumulatedMetrics and until reset, calls are dropped, so values can't leak
        // into a report that was already sent.
        if (!hasReported) {
            accumulatedMetrics[metricName] = durationMillis
        }
    }

    /**
     * Accumulate the values of any [LifecycleProfilerMetrics] into this [CustomMetricsAccumulator] ready to be
     * given to Aloysius upon invocation of [.reportAccumulatedMetrics].
     */
    fun accumulateLifecycleProfilerMetrics(lifecycleProfiler: LifecycleProfiler?) {
        if (lifecycleProfiler == null) return

        lifecycleProfiler.reportMetric(listOf(LifecycleProfilerReporter { traces, contentTypePivot ->
            for (entry in traces.entries) {
                // Traces with no value are skipped.
                if (entry.value == null) continue

                // Dots become underscores, e.g. "a.b.c" is stored as "a_b_c".
                val metricName = entry.key.toReportableString().replace('.', '_')
                accumulate(metricName, entry.value!!.toLong())
            }
        }), ContentTypePivot.UNKNOWN)
    }

    /**
     * Report all accumulated metrics in this custom metrics accumulator to Aloysius and disables further writes to the
     * cache.
     */
    fun reportAccumulatedMetrics(reporter: AloysiusCustomMetricsReporter) {
        if (!hasReported) {
            // Set before sending, so accumulate stops writing while the map is being read. A
            // second call sends nothing.
            hasReported = true
            for ((key, value) in accumulatedMetrics) {
                // Each metric goes out as its own event holding a single-entry map, with the value
                // widened to Double.
                val durationsInMs = ImmutableMap.of(key, value.toDouble())
                reporter.reportMetrics(AloysiusCustomMetricsEvent(durationsInMs))
            }
        }
    }

    /**
     * Allows this [CustomMetricsAccumulator] to be reused, by clearing caches and resetting its reporting state.
     */
    fun reset() {
        // Clearing the flag lets accumulate write again; the map is then emptied so the next
        // report starts fresh.
        hasReported = false
        accumulatedMetrics.clear()
    }
}
