package com.amazon.video.sdk.player

import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.Timeline

/**
 * Closed set of events the player reports to its listeners, so a `when` over them can be
 * exhaustive.
 */
sealed class PlayerEvent {

    /**
     * A event signified the end of a timeline and it's segments
     */
    data object TimelineEnded: PlayerEvent()

    /**
     * A event signified the end of a live event
     */
    data object LiveEventEnded: PlayerEvent()

    /**
     * A event signified that the timeline has changed
     */
    data class TimelineChange(val timeline: Timeline): PlayerEvent()

    /**
     * A event signified that the timedata of the player has changed
     */
    data class TimeDataChange(val timeData: TimeData): PlayerEvent()

    /**
     * An event signifying change in player state
     */
    data class PlaybackStateChange(val playbackState: PlaybackState): PlayerEvent()

    /**
     * An event signifying change in looping mode
     */
    data class LoopingModeChange(val loopingMode: LoopingMode?): PlayerEvent()

    /**
     * Carries the same PlaybackError type as ContentError; the two separate types let listeners
     * tell player-level failures from content failures.
     */
    data class PlayerError(val playbackError: PlaybackError) : PlayerEvent()

    data class ContentError(val playbackError: PlaybackError) : PlayerEvent()

    /**
     * An event signifying change in content state (e.g. ready, waiting)
     */
    data class ContentStateChange(
        val contentState: ContentState,
        val contentStateChangeContext: ContentStateChangeContext? = null
    ): PlayerEvent()
}
