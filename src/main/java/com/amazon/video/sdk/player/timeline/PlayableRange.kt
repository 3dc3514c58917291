package com.amazon.video.sdk.player.timeline

/**
 * Represents the playable range of a media item.
 */
interface PlayableRange {
    /**
     * Inherits the [TimeUnit] that the corresponding playable range is measured against.
     */
    val unit: TimeUnit

    /**
     * Specifies the starting position of the playable range.
     */
    val start: Long?
    /**
     * Specifies the ending position of the playable range.
     */
    val end: Long?
}
