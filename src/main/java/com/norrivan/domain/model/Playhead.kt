/*
 * Exposes the current playback point in a playlist, with its queued item and a nullable
 * media-actions state.
 */
package com.norrivan.domain.model

interface Playhead {
    val playlistId: String
    val position: Int
    val queuedItemId: String
    val timeRemaining: String
    val mediaActionsState: MediaActionsState?
    val trailerPlaylistId: String
}
