/*
 * Only currentPosition is required; the other fields default to content milliseconds, a range with
 * null start and end, and item index 0.
 */
package com.amazon.video.sdk.player.timeline

data class TimeDataImpl(
    override val unit: TimeUnit = TimeUnit.CONTENT_MILLIS,
    override val currentPosition: Long,
    override val playableRange: PlayableRange = PlayableRangeData(),
    override val currentTimelineItemIndex: Long = 0L,
) : TimeData
