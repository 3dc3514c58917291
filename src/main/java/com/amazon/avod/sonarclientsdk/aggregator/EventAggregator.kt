/*
 * Keeps an in-memory store of SonarEvent objects and of per-metric value histories derived from
 * them, and answers count, read, window and flush queries over both. Each added event goes into
 * one global TreeSet and into one TreeSet for its event type. Its deconstructed metric values are
 * appended to a bounded history per metric type. The limits for those histories come from the
 * desired device metrics that process reads from the bootstrap response. Type and timestamp
 * flushes keep the global set and the type sets in step, while only a full flush or the
 * metric-specific calls touch the histories, and save and load round-trip the object through Java
 * serialization to a file.
 */
package com.amazon.avod.sonarclientsdk.aggregator

import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.pvsonaractionservice.DeviceMetric
import com.amazon.pvsonaractionservice.MetricHistory
import com.amazon.pvsonaractionservice.MetricHistoryEntry
import com.amazon.pvsonaractionservice.metricType
import com.google.common.collect.ImmutableList
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.TreeSet

/**
 * Serializable so that save can write the whole aggregator, including both maps, in one
 * writeObject call.
 */
class EventAggregator : SonarEventAggregator, Serializable {
    /**
     * Used as the file name for save and load; a relative name like this resolves against the
     * process's working directory.
     */
    val SERIALIZATION_KEY = "Sonar_deviceEventAggregator"
    /**
     * Holds every stored event across all types; two events that the TreeSet's ordering treats as
     * equal are kept once.
     */
    private var events: TreeSet<SonarEvent> = TreeSet()
    /**
     * Per-type index over the same event objects held in events; the flush methods remove from
     * both so each event here is also in events.
     */
    private var eventTypeMapping: HashMap<SonarEventType, TreeSet<SonarEvent>> = HashMap()
    /**
     * Filled by process from the bootstrap response and read whenever a history is created or
     * grows, to pick its limits.
     */
    private val requestedDeviceMetricMap = mutableMapOf<metricType, DeviceMetric>()
    /**
     * One history per metric type, created lazily on the first value for that type and emptied
     * only by the full flush and the metric-specific calls.
     */
    private var deviceMetricMapping: HashMap<metricType, InternalMetricHistory> = HashMap()

    companion object {
        // Shared instance; a separately constructed aggregator has its own independent state.
        @JvmStatic
        val INSTANCE: EventAggregator = EventAggregator()
        // Default history size used when the requested metric does not specify one.
        private const val MAX_HISTORY_SIZE: Long = 100

        // Shared empty results; the getAll and flush variants compare against these to return a
        // constant instead of copying.
        private val EMPTY_LIST: List<SonarEvent> = emptyList()
        private val EMPTY_SET: Set<SonarEvent> = emptySet()
        private val EMPTY_METRICS_LIST: List<InternalMetricHistoryEntry> = emptyList()
        private val EMPTY_METRICS_SET: Set<InternalMetricHistoryEntry> = emptySet()
    }

    /**
     * A desired metric whose id is already present replaces the earlier entry, and a null response
     * or list leaves the map unchanged. The history size limit is read again on each added value,
     * so a new limit takes effect on the next add.
     */
    override fun process(sonarContext: SonarInternalContext) {
        if (sonarContext.bootstrapResponse?.desiredDeviceMetrics != null) {
            val deviceMetrics = sonarContext.bootstrapResponse?.desiredDeviceMetrics
            deviceMetrics?.forEach {
                requestedDeviceMetricMap[it.id] = it
            }
        }
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        TODO("Not yet implemented")
    }

    /**
     * Empties events, type sets and metric histories through the full flush, then forgets the
     * desired metrics, so later histories fall back to the default size.
     */
    override fun removeInstance() {
        flush()
        requestedDeviceMetricMap.clear()
    }

    /**
     * Returns the steady window, the steadyWindowSize entries just before the last faultWindowSize
     * entries. With 10 entries, steady 5 and fault 2, it needs at least 7 and takes subList(3, 8),
     * the entries at indices 3 to 7. Fewer entries than both windows together, or no history,
     * gives an empty list.
     */
    fun getNormalWindowValues(mType: metricType, faultWindowSize: Int, steadyWindowSize: Int): ImmutableList<MetricHistoryEntry> {
        return deviceMetricMapping[mType]?.toExternalMetricHistory()?.history?.let {
            if (it.size >= steadyWindowSize + faultWindowSize) {
                it.subList(it.size - (steadyWindowSize + faultWindowSize), it.size - faultWindowSize)
            } else {
                ImmutableList.of()
            }
        } ?: ImmutableList.of()
    }

    /**
     * Returns the last faultWindowSize entries; with 10 entries and fault 2 that is indices 8 and
     * 9. Too few entries or no history yields an empty list.
     */
    fun getFaultWindowValues(mType: metricType, faultWindowSize: Int): ImmutableList<MetricHistoryEntry> {
        return deviceMetricMapping[mType]?.toExternalMetricHistory()?.history?.let {
            if (it.size >= faultWindowSize) {
                it.subList(it.size - faultWindowSize, it.size)
            } else {
                ImmutableList.of()
            }
        } ?: ImmutableList.of()
    }

    /**
     * A null type means the global set, and a type never seen yields the shared empty set. The
     * live set is returned, so a caller that mutates it changes stored state.
     */
    private fun getDesiredSet(type: SonarEventType?): Set<SonarEvent> {
        if (type == null) {
            return events
        }

        return eventTypeMapping[type] ?: EMPTY_SET
    }

    /**
     * A metric with no history yet yields the shared empty set, so counts and reads report zero
     * without creating a history.
     */
    private fun getDesiredMetricSet(metric: metricType): Set<InternalMetricHistoryEntry> {
        return deviceMetricMapping[metric]?.history ?: EMPTY_METRICS_SET
    }

    override fun count(): Int {
        return countInternal(null)
    }

    override fun count(type: SonarEventType): Int {
        return countInternal(type)
    }

    private fun countInternal(type: SonarEventType?): Int {
        val desiredSet = getDesiredSet(type)

        return desiredSet.size
    }

    override fun count(metric: metricType): Int {
        val desiredSet = getDesiredMetricSet(metric)

        return desiredSet.size
    }

    override fun countBefore(timestamp: Long): Int {
        return countBeforeInternal(timestamp, null)
    }

    override fun countBefore(timestamp: Long, type: SonarEventType): Int {
        return countBeforeInternal(timestamp, type)
    }

    /**
     * The result is the position after the last event older than timestamp. It equals the number
     * of earlier events only when the set's ordering puts smaller timestamps first. For example,
     * timestamps 10, 20 and 30 with timestamp 25 give index 1 and a count of 2.
     */
    private fun countBeforeInternal(timestamp: Long, type: SonarEventType?): Int {
        val desiredSet = getDesiredSet(type)

        val index = getIndexOfLastBefore(timestamp, desiredSet)

        if (index < 0) {
            return 0
        }

        return index + 1
    }

    override fun countBefore(timestamp: Long, metric: metricType): Int {
        val desiredSet = getDesiredMetricSet(metric)

        val index = getIndexOfLastMetricBefore(timestamp, desiredSet)

        if (index < 0) {
            return 0
        }

        return index + 1
    }

    override fun countAfter(timestamp: Long): Int {
        return countAfterInternal(timestamp, null)
    }

    override fun countAfter(timestamp: Long, type: SonarEventType): Int {
        return countAfterInternal(timestamp, type)
    }

    /**
     * Counts from the first event strictly newer than timestamp to the end: with 10, 20, 30 and
     * timestamp 15 the index is 1 and the count is 3 - 1 = 2. An event exactly at timestamp is not
     * counted.
     */
    private fun countAfterInternal(timestamp: Long, type: SonarEventType?): Int {
        val desiredSet = getDesiredSet(type)

        val index = getIndexOfFirstAfter(timestamp, desiredSet)

        if (index < 0) {
            return 0
        }

        return desiredSet.size - index
    }

    override fun countAfter(timestamp: Long, metric: metricType): Int {
        val desiredSet = getDesiredMetricSet(metric)

        val index = getIndexOfFirstMetricAfter(timestamp, desiredSet)

        if (index < 0) {
            return 0
        }

        return desiredSet.size - index
    }

    /**
     * Creates the type's set on first use, then indexes the event and fans out each of its
     * deconstructed metric values into the per-metric histories, all stamped with the event's
     * nanosecond timestamp.
     */
    private fun addToEventTypeMappingEntry(event: SonarEvent) {
        if (eventTypeMapping[event.type] == null) {
            eventTypeMapping[event.type] = TreeSet()
        }
        eventTypeMapping[event.type]!!.add(event)
        val eventMetricMap = event.deconstruct()
        eventMetricMap.forEach { entry ->
            // Metrics an event could not measure come as null and are left out of the histories.
            entry.value?.let { addToMetricTypeMappingEntry(entry.key, event.timestampInNanos, it) }
        }
    }

    private fun addToMetricTypeMappingEntry(
        metric: metricType,
        timestamp: Long,
        value: Any
    ) {
        // The value passed to the constructor comes from the desired metric's cadenceMs, or 0 when
        // none is known, and stays fixed once the history exists.
        if (deviceMetricMapping[metric] == null) {
            val historySize = requestedDeviceMetricMap.get(metric)?.cadenceMs ?: 0L
            deviceMetricMapping[metric] = InternalMetricHistory(metric, historySize)
        }
        // Values are stored as their toString form, whatever their type.
        val historyEntry = InternalMetricHistoryEntry(timestamp, value.toString())
        // Drop the oldest entry once the history has reached its maximum size
        val maxHistorySize = requestedDeviceMetricMap.get(metric)?.historySize ?: MAX_HISTORY_SIZE
        // Checking with >= before adding keeps the size at most the limit: with a limit of 100 and
        // 100 entries, one is removed and the new one makes 100 again.
        if (deviceMetricMapping[metric]?.history?.size!! >= maxHistorySize) {
            deviceMetricMapping[metric]?.history?.pollFirst()
        }
        deviceMetricMapping[metric]?.history?.add(historyEntry)
    }

    /**
     * Indexes the event by type and metric before adding it to the global set. An event the sets
     * already hold is not stored twice, yet its metric values are still appended and true is still
     * returned.
     */
    override fun add(event: SonarEvent): Boolean {
        addToEventTypeMappingEntry(event)
        events.add(event)
        return true
    }

    /**
     * Adds each element in iteration order and always reports true.
     */
    override fun add(eventCollection: Collection<SonarEvent>): Boolean {
        eventCollection.forEach {
            add(it)
        }

        return true
    }

    override fun getAll(): Collection<SonarEvent> {
        return getAllInternal(null)
    }

    override fun getAll(type: SonarEventType): Collection<SonarEvent> {
        return getAllInternal(type)
    }

    /**
     * Returns a fresh list, so the caller can keep it after the history changes.
     */
    override fun getAll(metric: metricType): Collection<InternalMetricHistoryEntry> {
        val desiredSet = getDesiredMetricSet(metric)

        return if (desiredSet == EMPTY_METRICS_SET) EMPTY_METRICS_LIST else desiredSet.toList()
    }

    private fun getAllInternal(type: SonarEventType?): Collection<SonarEvent> {
        val desiredSet = getDesiredSet(type)

        return if (desiredSet == EMPTY_SET) EMPTY_LIST else desiredSet.toList()
    }

    /**
     * Converts each history, giving one MetricHistory per metric type seen since the last full
     * flush, in the HashMap's unspecified order.
     */
    override fun getMetricHistory(): Collection<MetricHistory> {
        return deviceMetricMapping.values.map { it.toExternalMetricHistory() }
    }

    fun getMetricHistoryForMetricType(mType: metricType): MetricHistory? {
        return deviceMetricMapping[mType]?.toExternalMetricHistory()
    }

    override fun getFirst(limit: Int): Collection<SonarEvent> {
        return getFirstInternal(limit, null)
    }

    override fun getFirst(limit: Int, type: SonarEventType): Collection<SonarEvent> {
        return getFirstInternal(limit, type)
    }

    /**
     * A limit above the size is cut down to the size, and a limit of 0 yields an empty slice
     * because IntRange(0, -1) is empty.
     */
    private fun getFirstInternal(limit: Int, type: SonarEventType?): Collection<SonarEvent> {
        val desiredSet = getDesiredSet(type)

        val cutoff = minOf(limit, desiredSet.size)

        return desiredSet.toList().slice(IntRange(0, cutoff - 1))
    }

    override fun getFirst(limit: Int, metric: metricType): Collection<InternalMetricHistoryEntry> {
        val desiredSet = getDesiredMetricSet(metric)

        val cutoff = minOf(limit, desiredSet.size)

        return desiredSet.toList().slice(IntRange(0, cutoff - 1))
    }

    override fun getLast(limit: Int): Collection<SonarEvent> {
        return getLastInternal(limit, null)
    }

    override fun getLast(limit: Int, type: SonarEventType): Collection<SonarEvent> {
        return getLastInternal(limit, type)
    }

    /**
     * Keeps the last limit elements: with 10 events and limit 3 the cutoff is 7 and elements 7 to
     * 9 are returned. A limit above the size starts at 0.
     */
    private fun getLastInternal(limit: Int, type: SonarEventType?): Collection<SonarEvent> {
        val desiredSet = getDesiredSet(type)

        val cutoff = maxOf(0, desiredSet.size - limit)

        return desiredSet.toList().slice(IntRange(cutoff, desiredSet.size - 1))
    }

    override fun getLast(limit: Int, metric: metricType): Collection<InternalMetricHistoryEntry> {
        val desiredSet = getDesiredMetricSet(metric)

        val cutoff = maxOf(0, desiredSet.size - limit)

        return desiredSet.toList().slice(IntRange(cutoff, desiredSet.size - 1))
    }

    /**
     * Scans every element rather than stopping early, keeping the highest index whose timestamp is
     * strictly below timestamp; -1 means none.
     */
    private fun getIndexOfLastBefore(timestamp: Long, eventSet: Set<SonarEvent>): Int {
        var result = -1

        eventSet.forEachIndexed { index, element ->
            if (element.timestampInNanos < timestamp) {
                result = index
            }
        }

        return result
    }

    private fun getIndexOfLastMetricBefore(timestamp: Long, eventSet: Set<InternalMetricHistoryEntry>): Int {
        var result = -1

        eventSet.forEachIndexed { index, element ->
            if (element.timeRecordedUTC < timestamp) {
                result = index
            }
        }

        return result
    }

    override fun getLastBefore(limit: Int, timestamp: Long): Collection<SonarEvent> {
        return getLastBeforeInternal(limit, timestamp, null)
    }

    override fun getLastBefore(limit: Int, timestamp: Long, type: SonarEventType): Collection<SonarEvent> {
        return getLastBeforeInternal(limit, timestamp, type)
    }

    /**
     * Returns up to limit events ending at the last one before timestamp. Index 5 with limit 3
     * gives cutoff 3 and elements 3 to 5, and a larger limit clamps the cutoff to 0.
     */
    private fun getLastBeforeInternal(limit: Int, timestamp: Long, type: SonarEventType?): Collection<SonarEvent> {
        val desiredSet = getDesiredSet(type)

        val index = getIndexOfLastBefore(timestamp, desiredSet)

        if (index < 0) {
            return EMPTY_LIST
        }

        val cutoff = maxOf(0, (index - limit) + 1)

        return desiredSet.toList().slice(IntRange(cutoff, index))
    }

    override fun getLastBefore(limit: Int, timestamp: Long, metric: metricType): Collection<InternalMetricHistoryEntry> {
        val desiredSet = getDesiredMetricSet(metric)

        val index = getIndexOfLastMetricBefore(timestamp, desiredSet)

        if (index < 0) {
            return EMPTY_METRICS_LIST
        }

        val cutoff = maxOf(0, (index - limit) + 1)

        return desiredSet.toList().slice(IntRange(cutoff, index))
    }

    /**
     * Returns at the first element strictly newer than timestamp through a non-local return out of
     * the forEachIndexed lambda, or -1 if there is none.
     */
    private fun getIndexOfFirstAfter(timestamp: Long, eventSet: Set<SonarEvent>): Int {
        eventSet.forEachIndexed { index, element ->
            if (element.timestampInNanos > timestamp) {
                return index
            }
        }

        return -1
    }

    private fun getIndexOfFirstMetricAfter(timestamp: Long, eventSet: Set<InternalMetricHistoryEntry>): Int {
        eventSet.forEachIndexed { index, element ->
            if (element.timeRecordedUTC > timestamp) {
                return index
            }
        }

        return -1
    }

    override fun getFirstAfter(limit: Int, timestamp: Long): Collection<SonarEvent> {
        return getFirstAfterInternal(limit, timestamp, null)
    }

    override fun getFirstAfter(limit: Int, timestamp: Long, type: SonarEventType): Collection<SonarEvent> {
        return getFirstAfterInternal(limit, timestamp, type)
    }

    /**
     * Returns up to limit events starting at the first one after timestamp: index 2, limit 4 and
     * size 10 give cutoff 6 and elements 2 to 5.
     */
    private fun getFirstAfterInternal(limit: Int, timestamp: Long, type: SonarEventType?): Collection<SonarEvent> {
        val desiredSet = getDesiredSet(type)

        val index = getIndexOfFirstAfter(timestamp, desiredSet)

        if (index < 0) {
            return EMPTY_LIST
        }

        val cutoff = minOf(desiredSet.size, index + limit)

        return desiredSet.toList().slice(IntRange(index, cutoff - 1))
    }

    override fun getFirstAfter(limit: Int, timestamp: Long, metric: metricType): Collection<InternalMetricHistoryEntry> {
        val desiredSet = getDesiredMetricSet(metric)

        val index = getIndexOfFirstMetricAfter(timestamp, desiredSet)

        if (index < 0) {
            return EMPTY_METRICS_LIST
        }

        val cutoff = minOf(desiredSet.size, index + limit)

        return desiredSet.toList().slice(IntRange(index, cutoff - 1))
    }

    override fun isEmpty(): Boolean {
        return isEmptyInternal(null)
    }

    override fun isEmpty(type: SonarEventType): Boolean {
        return isEmptyInternal(type)
    }

    private fun isEmptyInternal(type: SonarEventType?): Boolean {
        return getDesiredSet(type).isEmpty()
    }

    override fun isEmpty(metric: metricType): Boolean {
        return getDesiredMetricSet(metric).isEmpty()
    }

    override fun isNotEmpty(): Boolean {
        return !isEmpty()
    }

    override fun isNotEmpty(type: SonarEventType): Boolean {
        return !isEmpty(type)
    }

    override fun isNotEmpty(metric: metricType): Boolean {
        return !isEmpty(metric)
    }

    override fun flush(): Collection<SonarEvent> {
        return flushInternal(null)
    }

    override fun flush(type: SonarEventType): Collection<SonarEvent> {
        return flushInternal(type)
    }

    /**
     * The returned list is a copy taken before clearing. Flushing one type empties its set and
     * removes those events from events but leaves metric histories in place; only a full flush
     * also clears them.
     */
    private fun flushInternal(type: SonarEventType?): Collection<SonarEvent> {
        val desiredSet = getDesiredSet(type)

        val result = desiredSet.toMutableList() as MutableList<SonarEvent>

        if (type == null) {
            events.clear()
            eventTypeMapping.clear()
            deviceMetricMapping.clear()
        } else {
            eventTypeMapping[type]?.clear()

            events.removeAll(result.toSet())
        }

        return result
    }

    /**
     * HashMap.clone is shallow, so the returned map holds the same history objects. Clearing
     * afterwards detaches them, and the next value for any metric starts a new history.
     */
    override fun flushAllMetrics(): Map<metricType, InternalMetricHistory> {
        @Suppress("UNCHECKED_CAST")
        val copy = deviceMetricMapping.clone() as Map<metricType, InternalMetricHistory>
        deviceMetricMapping.clear()
        return copy
    }

    /**
     * The history object stays mapped, so later values reuse it; only its entries are cleared,
     * after being copied into the result.
     */
    override fun flush(metric: metricType): Collection<InternalMetricHistoryEntry> {
        val desiredSet = getDesiredMetricSet(metric)

        val result = desiredSet.toMutableList() as MutableList<InternalMetricHistoryEntry>

        deviceMetricMapping[metric]?.history?.clear()

        return result
    }

    private fun flushBeforeFromSet(timestamp: Long, set: Set<SonarEvent>): List<SonarEvent> {
        val index = getIndexOfLastBefore(timestamp, set)

        if (index < 0) {
            return EMPTY_LIST
        }

        return set.toList().slice(IntRange(0, index))
    }

    private fun flushBeforeFromMetricSet(timestamp: Long, set: Set<InternalMetricHistoryEntry>): List<InternalMetricHistoryEntry> {
        val index = getIndexOfLastMetricBefore(timestamp, set)

        if (index < 0) {
            return EMPTY_METRICS_LIST
        }

        return set.toList().slice(IntRange(0, index))
    }

    private fun flushAfterFromSet(timestamp: Long, set: Set<SonarEvent>): List<SonarEvent> {
        val index = getIndexOfFirstAfter(timestamp, set)

        if (index < 0) {
            return EMPTY_LIST
        }

        return set.toList().slice(IntRange(index, set.size - 1))
    }

    private fun flushAfterFromMetricSet(timestamp: Long, set: Set<InternalMetricHistoryEntry>): List<InternalMetricHistoryEntry> {
        val index = getIndexOfFirstMetricAfter(timestamp, set)

        if (index < 0) {
            return EMPTY_METRICS_LIST
        }

        return set.toList().slice(IntRange(index, set.size - 1))
    }

    override fun flushBefore(timestamp: Long): Collection<SonarEvent> {
        return flushBeforeInternal(timestamp, null)
    }

    override fun flushBefore(timestamp: Long, type: SonarEventType): Collection<SonarEvent> {
        return flushBeforeInternal(timestamp, type)
    }

    /**
     * With no type, events older than timestamp are taken from the global set and then removed
     * from each event's own type set so the two stay in step. Metric histories are not touched.
     */
    private fun flushBeforeInternal(timestamp: Long, type: SonarEventType?): Collection<SonarEvent> {
        if (type == null) {
            val values = flushBeforeFromSet(timestamp, events)

            events.removeAll(values.toSet())

            values.forEach {
                eventTypeMapping[it.type]?.remove(it)
            }

            return values
        }

        val desiredSet = getDesiredSet(type)

        // The equals check also matches an existing but empty type set, so both cases return
        // early.
        if (desiredSet == EMPTY_SET) {
            return EMPTY_LIST
        }

        val values = flushBeforeFromSet(timestamp, desiredSet)

        eventTypeMapping[type]?.removeAll(values.toSet())

        events.removeAll(values.toSet())

        return values
    }

    override fun flushBefore(timestamp: Long, metric: metricType): Collection<InternalMetricHistoryEntry> {
        val desiredSet = getDesiredMetricSet(metric)

        if (desiredSet == EMPTY_METRICS_SET) {
            return EMPTY_METRICS_LIST
        }

        val values = flushBeforeFromMetricSet(timestamp, desiredSet)

        deviceMetricMapping[metric]?.history?.removeAll(values.toSet())

        return values
    }

    override fun flushAfter(timestamp: Long): Collection<SonarEvent> {
        return flushAfterInternal(timestamp, null)
    }

    override fun flushAfter(timestamp: Long, type: SonarEventType): Collection<SonarEvent> {
        return flushAfterInternal(timestamp, type)
    }

    /**
     * Mirrors flushBeforeInternal for events strictly newer than timestamp, again leaving metric
     * histories untouched.
     */
    private fun flushAfterInternal(timestamp: Long, type: SonarEventType?): Collection<SonarEvent> {
        if (type == null) {
            val values = flushAfterFromSet(timestamp, events)

            events.removeAll(values.toSet())

            values.forEach {
                eventTypeMapping[it.type]?.remove(it)
            }

            return values
        }

        val desiredSet = getDesiredSet(type)

        if (desiredSet == EMPTY_SET) {
            return EMPTY_LIST
        }

        val values = flushAfterFromSet(timestamp, desiredSet)

        eventTypeMapping[type]?.removeAll(values.toSet())

        events.removeAll(values.toSet())

        return values
    }

    /**
     * Removes only the entries newer than timestamp from the history itself, leaving the older
     * ones in place.
     */
    override fun flushAfter(timestamp: Long, metric: metricType): Collection<InternalMetricHistoryEntry> {
        val desiredSet = getDesiredMetricSet(metric)

        if (desiredSet == EMPTY_METRICS_SET) {
            return EMPTY_METRICS_LIST
        }

        val values = flushAfterFromMetricSet(timestamp, desiredSet)

        deviceMetricMapping[metric]?.history?.removeAll(values.toSet())

        return values
    }

    /**
     * Use this to serialize events on device storage
     *
     * {@inheritDoc}
     */
    @Throws(IOException::class)
    override fun save() {
        saveToDisk()
    }

    /**
     * Use this to deserialize (load) events stored on device storage
     *
     * {@inheritDoc}
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    override fun load() {
        // Refuses to merge a file into an aggregator that already holds events; the check looks
        // only at the global event set.
        if (events.isNotEmpty()) {
            throw IllegalStateException("EventAggregator is not empty")
        }
        loadFromDisk()
    }

    /**
     * Serialize events to disk
     */
    @Throws(IOException::class)
    private fun saveToDisk() {
        // Closing the ObjectOutputStream through use also closes the file stream, even if writing
        // fails, and an existing file of that name is overwritten.
        val outputStream = FileOutputStream(SERIALIZATION_KEY)
        ObjectOutputStream(outputStream).use { it.writeObject(this) }
    }

    /**
     * Deserialize events from disk
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    private fun loadFromDisk() {
        val inputStream = FileInputStream(SERIALIZATION_KEY)
        // Only the loaded events are taken over and the saved maps are discarded. Re-adding the
        // events through add rebuilds the type sets and metric histories under this instance's
        // current limits.
        val loadedEvents = ObjectInputStream(inputStream).use { it.readObject() } as EventAggregator
        add(loadedEvents.events)
    }
}
