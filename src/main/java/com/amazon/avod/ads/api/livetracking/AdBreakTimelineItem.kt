package com.amazon.avod.ads.api.livetracking

/**
 * Not a data class, so two items compare by reference only.
 */
class AdBreakTimelineItem(
        val type: Type,

        val startTimeInMilliseconds: Long,

        val adId: String?) {

    /**
     * Marks this ad-timeline item as either of start or end type.
     */
    enum class Type {
        Start,
        End
    }

}
