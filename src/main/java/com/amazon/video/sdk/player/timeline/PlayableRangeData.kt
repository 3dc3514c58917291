package com.amazon.video.sdk.player.timeline

/**
 * Represents the playable range of a media item.
 */
class PlayableRangeData(
    override val unit: TimeUnit = TimeUnit.CONTENT_MILLIS,
    override val start: Long? = null,
    override val end: Long? = null,
) : PlayableRange
