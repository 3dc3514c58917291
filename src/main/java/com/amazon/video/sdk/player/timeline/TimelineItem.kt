package com.amazon.video.sdk.player.timeline

/**
 * Start and end may be null, as in a live item without event info.
 */
interface TimelineItem {
    /*
    * The unit of time.
    */
    val timeUnit: TimeUnit
    /*
    * The time in [timeUnit] units from which this item starts.
    */
    val startTime: Long?
    /*
    * The time in [timeUnit] units at which this item ends.
    */
    val endTime: Long?
    /*
    * The content info information representing this timeline item.
    */
    val contentInfo: ContentInfo
}
