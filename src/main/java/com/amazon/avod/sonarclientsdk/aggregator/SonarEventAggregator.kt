/*
 * Declares a store that takes in events and per-metric samples, then counts them, reads them back
 * and flushes them. Most operations come in three overloads: one filtered by a SonarEventType, one
 * over all events, and one for a single metricType, which works on InternalMetricHistoryEntry
 * samples rather than events. Reads come as getFirst and getLast, each capped by a limit, plus
 * After and Before variants bounded by a timestamp. Added and returned events use the SonarEvent
 * class from the event package, while type filters use the enum nested in the sonarclientsdk
 * SonarEvent interface.
 */
package com.amazon.avod.sonarclientsdk.aggregator

import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.pvsonaractionservice.MetricHistory
import com.amazon.pvsonaractionservice.metricType
import java.io.IOException

interface SonarEventAggregator : SonarComponent {
    @Throws(IOException::class, ClassNotFoundException::class)
    fun load()

    @Throws(IOException::class)
    fun save()

    /**
     * The enum is written fully qualified because the imported short name SonarEvent refers to the
     * event-package class, not to the interface that owns this enum.
     */
    fun isEmpty(type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Boolean

    fun isEmpty(): Boolean

    fun isEmpty(metric: metricType): Boolean

    fun isNotEmpty(type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Boolean

    fun isNotEmpty(): Boolean

    fun isNotEmpty(metric: metricType): Boolean

    fun count(type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Int

    fun count(): Int

    fun count(metric: metricType): Int

    /**
     * Each countAfter and countBefore overload takes the timestamp first. Whether the bound is
     * inclusive is not fixed here and depends on the implementation.
     */
    fun countAfter(timestamp: Long, type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Int

    fun countAfter(timestamp: Long): Int

    fun countAfter(timestamp: Long, metric: metricType): Int

    fun countBefore(timestamp: Long, type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Int

    fun countBefore(timestamp: Long): Int

    fun countBefore(timestamp: Long, metric: metricType): Int

    /**
     * Returns one Boolean per call; the Collection overload reports a single result for the whole
     * batch.
     */
    fun add(event: SonarEvent): Boolean

    fun add(events: Collection<SonarEvent>): Boolean

    /**
     * The metric overloads yield InternalMetricHistoryEntry samples, whose compareTo looks only at
     * timeRecordedUTC, and limit caps how many are returned.
     */
    fun getFirst(limit: Int, metric: metricType): Collection<InternalMetricHistoryEntry>

    fun getFirst(limit: Int, type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Collection<SonarEvent>

    fun getFirst(limit: Int): Collection<SonarEvent>

    fun getFirstAfter(
        limit: Int,
        timestamp: Long,
        metric: metricType,
    ): Collection<InternalMetricHistoryEntry>

    fun getFirstAfter(
        limit: Int,
        timestamp: Long,
        type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType,
    ): Collection<SonarEvent>

    fun getFirstAfter(limit: Int, timestamp: Long): Collection<SonarEvent>

    fun getLast(limit: Int, metric: metricType): Collection<InternalMetricHistoryEntry>

    fun getLast(limit: Int, type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Collection<SonarEvent>

    fun getLast(limit: Int): Collection<SonarEvent>

    fun getLastBefore(
        limit: Int,
        timestamp: Long,
        metric: metricType,
    ): Collection<InternalMetricHistoryEntry>

    fun getLastBefore(
        limit: Int,
        timestamp: Long,
        type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType,
    ): Collection<SonarEvent>

    fun getLastBefore(limit: Int, timestamp: Long): Collection<SonarEvent>

    fun flush(metric: metricType): Collection<InternalMetricHistoryEntry>

    fun flush(type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Collection<SonarEvent>

    fun flush(): Collection<SonarEvent>

    /**
     * Keyed by metricType; each InternalMetricHistory value can be turned into the service
     * MetricHistory model through toExternalMetricHistory.
     */
    fun flushAllMetrics(): Map<metricType, InternalMetricHistory>

    fun flushAfter(
        timestamp: Long,
        metric: metricType,
    ): Collection<InternalMetricHistoryEntry>

    fun flushAfter(
        timestamp: Long,
        type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType,
    ): Collection<SonarEvent>

    fun flushAfter(timestamp: Long): Collection<SonarEvent>

    fun flushBefore(
        timestamp: Long,
        metric: metricType,
    ): Collection<InternalMetricHistoryEntry>

    fun flushBefore(
        timestamp: Long,
        type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType,
    ): Collection<SonarEvent>

    fun flushBefore(timestamp: Long): Collection<SonarEvent>

    fun getAll(metric: metricType): Collection<InternalMetricHistoryEntry>

    fun getAll(type: com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType): Collection<SonarEvent>

    fun getAll(): Collection<SonarEvent>

    /**
     * Returns the service-side MetricHistory form, the same type that
     * InternalMetricHistory.toExternalMetricHistory builds.
     */
    fun getMetricHistory(): Collection<MetricHistory>
}
