package com.amazon.avod.sonarclientsdk.platform.util

/**
 * Aggregator with a Dash specific calculation for bitrate fluctuations.
 * The calculation can have an option to count only downshifts or count all fluctuations.
 *
 * @see BitrateStatisticsAggregator
 */
class DashBitrateFluctuationAggregator(private val downshiftsOnly: Boolean, timeWindowMillis: Long)
    : BitrateStatisticsAggregator(timeWindowMillis) {

    /**
     * Verify if the current bitrate is a fluctuation from the previous bitrate.
     *
     * @param previousValue The previous bitrate.
     * @param currentValue The current bitrate.
     * @return whether two bitrates are considered fluctuation.
     */
    override fun isFluctuation(previousValue: Int, currentValue: Int): Boolean {
        // Equal bitrates never count. 3000 to 1500 always counts, while 1500 to 3000 counts only
        // when downshiftsOnly is false.
        return if (downshiftsOnly) currentValue < previousValue else currentValue != previousValue
    }
}
