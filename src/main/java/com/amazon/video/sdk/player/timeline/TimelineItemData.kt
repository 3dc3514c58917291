/*
 * Holds one timeline segment; the absolute start and end default to the relative ones, so items
 * built without them report identical times.
 */
package com.amazon.video.sdk.player.timeline

data class TimelineItemData(
    override val timeUnit: TimeUnit = TimeUnit.CONTENT_MILLIS,
    override val startTime: Long? = null,
    override val endTime: Long? = null,
    override val contentInfo: ContentInfo,
    val absoluteStartTime: Long? = startTime,
    val absoluteEndTime: Long? = endTime
) : TimelineItem
