package com.amazon.video.sdk.player.timeline

/**
 * The current playback time of the player.
 */
interface TimeData {
    /** Unit of currentPosition and playableRange. */
    val unit: TimeUnit

    /** Current position, in unit. */
    val currentPosition: Long

    /** The range that can be played (and sought) now. */
    val playableRange: PlayableRange

    /** Index in the timeline's items of the item being played. */
    val currentTimelineItemIndex: Long
}
