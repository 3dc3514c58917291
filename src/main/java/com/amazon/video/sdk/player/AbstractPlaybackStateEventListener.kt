/*
 * Supplies a shared, stateless playback state listener whose callbacks for start, stop, pause,
 * resume, seeking and restart all evaluate to Unit, so it can stand in wherever such a listener
 * must be given.
 */
package com.amazon.video.sdk.player

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.playback.PlaybackEventContext
import com.amazon.avod.playback.PlaybackStateEventListener

/**
 * Abstract implementation of PlaybackStateEventListener that no-op's the original interface functions.
 */
object AbstractPlaybackStateEventListener : PlaybackStateEventListener {
    override fun onStart(playbackEventContext: PlaybackEventContext?) = Unit

    override fun onStop(playbackEventContext: PlaybackEventContext?) = Unit

    override fun onPause(playbackEventContext: PlaybackEventContext?) = Unit

    override fun onResume(playbackEventContext: PlaybackEventContext?) = Unit

    /**
     * The seek target time is ignored, including when it is null.
     */
    override fun onSeekStart(
            targetSeekTime: TimeSpan?,
            playbackEventContext: PlaybackEventContext?,
    ) = Unit

    override fun onSeekEnd(playbackEventContext: PlaybackEventContext?) = Unit

    override fun onRestartSuccess() = Unit
}
