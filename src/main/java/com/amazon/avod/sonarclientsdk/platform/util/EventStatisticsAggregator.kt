package com.amazon.avod.sonarclientsdk.platform.util

import java.util.LinkedList

/**
 * A class used for calculating the total value that an event happened in the past specified window.
 */
class EventStatisticsAggregator(private val timeWindowMillis: Long) {

    /**
     * The total value of samples located in the desired time window.
     */
    var totalValue: Int = 0
        private set

    private val samples: LinkedList<Pair<Long, Int>> = LinkedList()

    /**
     * Add sample and remove the older samples outside of the rolling window.
     * Return True if the sample added successfully, otherwise false.
     *
     * @param value The value of the event.
     * @param currentTimestampMillis The timestamp of the event in milliseconds.
     * @return whether the sample has been successfully added.
     */
    fun addSample(value: Int, currentTimestampMillis: Long): Boolean {
        // totalValue always equals the sum of values still in samples. Evictions subtract exactly
        // what was added.
        if (samples.size > 0) {
            // validate if the new timestamp is newer than the previous one. Otherwise not adding it.
            if (samples.last.first >= currentTimestampMillis) {
                return false
            }

            // removing old samples outside the time window
            var firstTimestamp = samples.first.first
            var firstValue = samples.first.second
            // Old samples are evicted relative to the new timestamp before it is added. With a
            // 1000 ms window and samples at 0 and 500, adding at 1200 evicts 0 and keeps 500.
            while (samples.size > 0 && isOutsideOfRollingWindow(firstTimestamp, currentTimestampMillis)) {
                samples.remove()
                totalValue -= firstValue
                if (samples.size > 0) {
                    firstTimestamp = samples.first.first
                    firstValue = samples.first.second
                }
            }
        }

        // adding new sample
        totalValue += value
        samples.add(Pair(currentTimestampMillis, value))
        return true
    }

    /**
     * Clear the data points history and reset the total value.
     */
    fun clear() {
        samples.clear()
        totalValue = 0
    }

    /**
     * Verify if the event has happened outside the time window.
     *
     * @param firstTimestampMillis The timestamp of the first event in the window.
     * @param currentTimestampMillis The timestamp of the current event.
     * @return true if current timestamp is outside the time window of the first timestamp, false otherwise.
     */
    internal fun isOutsideOfRollingWindow(firstTimestampMillis: Long, currentTimestampMillis: Long): Boolean {
        // A sample exactly timeWindowMillis old is kept. Only strictly older ones fall outside.
        return firstTimestampMillis < currentTimestampMillis - timeWindowMillis
    }
}
