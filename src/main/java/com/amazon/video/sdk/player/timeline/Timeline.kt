/*
 * Contract for reading the ordered playback items; implementations supply the list.
 */
package com.amazon.video.sdk.player.timeline

/**
 * The items that make up the current playback, in play order: content, ad clips, recap periods.
 */
interface Timeline {
    val items: List<TimelineItem>
}
