package com.amazon.avod.ads.api.livetracking.timelinetask

import com.amazon.avod.ads.api.livetracking.Avails

/**
 * This is used to convert avails-object to [AdTimelineTask] instances.
 */
interface AdBreakTimelineTasksConverter {

    /**
     * Converts a set of [Avails] object to collections of [AdTimelineTask] which can be executed
     * later.
     *
     * @param avails Applicable avails.
     * @return List of [AdTimelineTask] which can be executed at later time. Can be an empty list but
     * not null.
     */
    fun convert(avails: Avails): List<AdTimelineTask>
}
