/*
 * Single player action whose value, play_stream, uses stream as its suffix.
 */
package com.norrivan.presentation.core.datadogTracking

enum class PlayerTrackAction(
    override val value: String,
) : TrackAction {
    PLAY_STREAM("play_stream"),
}
