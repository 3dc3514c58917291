/*
 * Orders samples by timeRecordedUTC alone and ignores value, so two samples with equal timestamps
 * compare as equal.
 */
package com.amazon.avod.sonarclientsdk.aggregator

class InternalMetricHistoryEntry(val timeRecordedUTC: Long, val value: String) :
    Comparable<InternalMetricHistoryEntry> {

    override fun compareTo(other: InternalMetricHistoryEntry): Int {
        return timeRecordedUTC.compareTo(other.timeRecordedUTC)
    }
}
