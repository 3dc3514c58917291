package com.amazon.avod.sonarclientsdk.platform.util

/**
 * Aggregates statistics when tracking bitrate fluctuations
 *
 * @param timeWindowMillis The time window over which we want to capture statistics
 */
abstract class BitrateStatisticsAggregator(timeWindowMillis: Long) {

    /**
     * -1 means no sample yet, so the first sample never counts as a fluctuation.
     */
    private var previousBitrate = -1
    private val eventStatisticsAggregator = EventStatisticsAggregator(timeWindowMillis)

    abstract fun isFluctuation(previousValue: Int, currentValue: Int): Boolean

    fun addSample(currentBitrate: Int, currentTimestampMillis: Long): Boolean {
        val isBitrateDownGradeFluctuation = previousBitrate != -1 &&
                isFluctuation(previousBitrate, currentBitrate)
        previousBitrate = currentBitrate
        // Each sample adds 1 for a fluctuation and 0 otherwise. The result comes from the event
        // aggregator.
        return eventStatisticsAggregator.addSample(
                if (isBitrateDownGradeFluctuation) 1 else 0, currentTimestampMillis)
    }

    fun getFluctuationCount() : Int {
        return eventStatisticsAggregator.totalValue
    }
}
