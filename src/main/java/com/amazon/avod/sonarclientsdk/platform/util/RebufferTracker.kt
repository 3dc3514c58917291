/*
 * Counts rebuffers as samples of 1 in the shared aggregator. The condition holds once the
 * aggregator's total reaches rebufferLimit, or once some caller sets receivedTimeout.
 */
package com.amazon.avod.sonarclientsdk.platform.util

import com.amazon.avod.util.DLog

class RebufferTracker(
    private val eventStatisticsAggregator: EventStatisticsAggregator,
    private val rebufferLimit: Int
) {
    var receivedTimeout = false

    fun rebufferConditionsMet(): Boolean {
        DLog.logf("SonarObservationController Timeout $receivedTimeout Threshold ${eventStatisticsAggregator.totalValue}/${rebufferLimit}")
        return eventStatisticsAggregator.totalValue >= rebufferLimit || receivedTimeout
    }

    fun insertRebuffer(timestampMillis: Long) {
        eventStatisticsAggregator.addSample(1, timestampMillis)
    }

    /**
     * Resets the samples and the timeout flag together, so the next check starts fresh.
     */
    fun clear() {
        eventStatisticsAggregator.clear()
        this.receivedTimeout = false
    }
}
