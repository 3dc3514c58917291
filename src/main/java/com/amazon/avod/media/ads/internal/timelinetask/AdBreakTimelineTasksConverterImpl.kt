/*
 * Turns one ad avail into two timeline tasks, one marking where the ad break starts and one where
 * it ends. Each task wraps an AdBreakTimelineItem together with the same injected consumer that
 * receives it.
 */
package com.amazon.avod.media.ads.internal.timelinetask

import androidx.core.util.Consumer
import com.amazon.avod.ads.api.livetracking.AdBreakTimelineItem
import com.amazon.avod.ads.api.livetracking.AdBreakTimelineTask
import com.amazon.avod.ads.api.livetracking.Avails
import com.amazon.avod.ads.api.livetracking.timelinetask.AdBreakTimelineTasksConverter
import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask

class AdBreakTimelineTasksConverterImpl(
        private val adBreakTimelineItemConsumer: Consumer<AdBreakTimelineItem>,
) : AdBreakTimelineTasksConverter {
    override fun convert(avails: Avails): List<AdTimelineTask> {
        val timelineTasks = ArrayList<AdTimelineTask>()

        // The Start item is added first, at the avail's start time, and is tagged with its
        // availId.
        timelineTasks.add(AdBreakTimelineTask(
                AdBreakTimelineItem(AdBreakTimelineItem.Type.Start, avails.startTimeInMilliseconds, avails.availId),
                adBreakTimelineItemConsumer
                                             ))
        // The end time is the start plus the duration: for example, a start of 10000 ms and a
        // duration of 30000 ms give 40000 ms. The shared availId ties both items to one break.
        timelineTasks.add(AdBreakTimelineTask(
                AdBreakTimelineItem(
                        AdBreakTimelineItem.Type.End,
                        avails.startTimeInMilliseconds + avails.durationInMilliseconds,
                        avails.availId
                                   ),
                adBreakTimelineItemConsumer
                                             ))
        return timelineTasks
    }
}
