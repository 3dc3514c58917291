/*
 * Wraps one ad-break timeline item as a timeline task.
 */
package com.amazon.avod.ads.api.livetracking

import androidx.core.util.Consumer

import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask

/**
 * Timeline task that hands its [AdBreakTimelineItem] to a consumer when run.
 */
internal class AdBreakTimelineTask(
        private val adBreakTimelineItem: AdBreakTimelineItem,

        private val adBreakTimelineItemConsumer: Consumer<AdBreakTimelineItem>) : AdTimelineTask {

    /**
     * The start time comes straight from the wrapped item, so task and item always agree.
     */
    override fun getStartTimeInMilliseconds(): Long {
        return adBreakTimelineItem.startTimeInMilliseconds
    }

    override fun run() {
        // Each run delivers the same item instance to the consumer.
        adBreakTimelineItemConsumer.accept(adBreakTimelineItem)
    }

}
