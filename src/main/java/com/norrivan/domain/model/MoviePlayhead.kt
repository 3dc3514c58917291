/*
 * Playback state of a movie: the shared Playhead fields, plus a required duration, an underlying
 * id defaulting to zero and a download flag defaulting to false.
 */
package com.norrivan.domain.model

data class MoviePlayhead(
    override val playlistId: String,
    override val trailerPlaylistId: String,
    override val position: Int,
    override val timeRemaining: String,
    override val queuedItemId: String,
    override val mediaActionsState: MediaActionsState,
    val underlyingId: Int = 0,
    val duration: Int,
    val canDownload: Boolean = false
) : Playhead
