/*
 * Implements Playhead for a series, adding a resume title, next-episode details and
 * SeriesResumeData to the overridden Playhead properties, of which only mediaActionsState may be
 * null.
 */
package com.norrivan.domain.model

data class SeriesPlayhead(
    override val playlistId: String,
    override val trailerPlaylistId: String,
    override val position: Int,
    override val timeRemaining: String,
    override val queuedItemId: String,
    override val mediaActionsState: MediaActionsState?,
    val resumeTitle: String,
    val nextEpisodeDetails: NextEpisodeDetails,
    val resumeData: SeriesResumeData,
): Playhead
