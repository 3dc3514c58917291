/*
 * Collects time-ordered samples for one metricType and converts them into the MetricHistory model,
 * with an immutable, sorted list of entries.
 */
package com.amazon.avod.sonarclientsdk.aggregator

import com.amazon.pvsonaractionservice.MetricHistory
import com.amazon.pvsonaractionservice.MetricHistoryEntry
import com.amazon.pvsonaractionservice.metricType
import com.google.common.collect.ImmutableList
import java.util.TreeSet

data class InternalMetricHistory(val id: metricType, val cadenceMs: Long) {

    /**
     * Declared in the body, so the data class's equals, hashCode and copy ignore it, and a copy
     * starts empty. The TreeSet orders entries by timeRecordedUTC and drops any entry whose
     * timestamp is already present.
     */
    val history: TreeSet<InternalMetricHistoryEntry> = TreeSet<InternalMetricHistoryEntry>()

    /**
     * Get the equivalent external object, an instance of [MetricHistory].
     *
     * @return The instance that represents this object.
     */
    fun toExternalMetricHistory(): MetricHistory {
        val builder: MetricHistory.Builder = MetricHistory.Builder()
        builder.id = id
        builder.cadenceMs = cadenceMs
        // Mapping follows the set's ascending order, so the list runs oldest first.
        builder.history =
            ImmutableList
                .builder<MetricHistoryEntry>()
                .addAll(history.map { entry: InternalMetricHistoryEntry ->
                    val metricBuilder = MetricHistoryEntry.Builder()
                    metricBuilder.timeRecordedUTC = entry.timeRecordedUTC
                    metricBuilder.value = entry.value
                    metricBuilder.build()
                }).build()

        return builder.build()
    }
}
