/*
 * Collects one metric event's values under a group id and schema id, keeping each value type in
 * its own map. Callers fill it with the add methods and read it back through the map getters,
 * which hand out the same maps the event writes to.
 */
package com.amazon.avod.perf

import java.util.Date

class CustomMetricEvent(
    val mMetricGroupId: String,
    val mSchemaId: String,
    val mSupportedPivots: MinervaEventData.MetricSchema.SupportedPivots
) {
    /**
     * Keys are separate per map, so one key may hold a string and a long at once without clashing.
     */
    private val stringMap   = HashMap<String, String>()
    private val longMap     = HashMap<String, Long>()
    private val booleanMap  = HashMap<String, Boolean>()
    private val doubleMap    = HashMap<String, Double>()
    private val timestampMap = HashMap<String, Date>()

    fun getMetricGroupId(): String {
        return mMetricGroupId
    }

    fun getSchemaId(): String {
        return mSchemaId
    }

    /**
     * Returns the map itself, not a copy, so caller edits change this event.
     */
    fun getStringMap(): HashMap<String, String> {
        return stringMap
    }

    fun getLongMap(): HashMap<String, Long> {
        return longMap
    }

    fun getBooleanMap(): HashMap<String, Boolean> {
        return booleanMap
    }

    fun getDoubleMap(): HashMap<String, Double> {
        return doubleMap
    }

    fun getTimestampMap(): HashMap<String, Date> {
        return timestampMap
    }

    /**
     * A repeated key replaces the earlier value, as in every add method below.
     */
    fun addString(key: String, string: String) {
        stringMap[key] = string
    }

    fun addLong(key: String, value: Long) {
        longMap[key] = value
    }

    fun addBoolean(key: String, value: Boolean) {
        booleanMap[key] = value
    }

    fun addDouble(key: String, value: Double) {
        doubleMap[key] = value
    }

    fun addTimestamp(key: String, timeStamp: Date) {
        timestampMap[key] = timeStamp
    }
}
