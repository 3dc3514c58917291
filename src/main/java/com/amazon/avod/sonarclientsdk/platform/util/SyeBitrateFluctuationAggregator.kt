/*
 * Marks a bitrate change as a fluctuation when the change, divided by the smaller value, reaches
 * thresholdPercentage: 100 to 120 gives 20/100 = 0.2.
 */
package com.amazon.avod.sonarclientsdk.platform.util

import kotlin.math.abs
import kotlin.math.min

class SyeBitrateFluctuationAggregator(
    private val thresholdPercentage: Float,
    timeWindowMillis: Long
) : BitrateStatisticsAggregator(timeWindowMillis) {

    override fun isFluctuation(previousValue: Int, currentValue: Int): Boolean {
        // A zero or negative value on either side always counts, which also avoids dividing by
        // zero.
        if (previousValue <= 0 || currentValue <= 0) {
            return true
        }
        return abs(currentValue - previousValue) /
            min(previousValue, currentValue).toFloat() >= thresholdPercentage
    }
}
