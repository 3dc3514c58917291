/*
 * Holds the typed result of an Apollo GraphQL fragment that can describe one of three user-status
 * shapes: episode, movie or series. The outer class keeps the raw __typename plus one nullable
 * field per shape, so callers branch on whichever of those fields is set. Each shape is a tree of
 * small immutable data classes. Parallel shapes get numbered copies, such as Trailer through
 * Trailer3 or PrimaryAction through PrimaryAction2, rather than one shared class.
 */
package com.norrivan.epix.now.fragment

import com.apollographql.apollo.api.Fragment

/**
 * Each of the three branch fields is nullable, so no status type is guaranteed to be present, and
 * a caller must handle every branch being null.
 */
data class UserStatusUnion(
  val __typename: String,
  val onEpisodeUserStatus: OnEpisodeUserStatus?,
  val onMovieUserStatus: OnMovieUserStatus?,
  val onSeriesUserStatus: OnSeriesUserStatus?
) : Fragment.Data {
    /**
     * A null secondaryActions list is a different state from an empty one, so code that renders
     * actions must test for null before iterating.
     */
    data class EpisodeUserStatusMediaActionState(
        val primaryAction: PrimaryAction?,
        val secondaryActions: List<SecondaryAction>?
    )

    data class PrimaryAction(
        val __typename: String,
        val mediaPlayFlowAction: MediaPlayFlowAction
    )

    data class SecondaryAction(
        val __typename: String,
        val actionsUnion: ActionsUnion
    )

    data class Series(
        val trailer: Trailer?
    )

    data class Movie(
        val underlyingId: Int,
        val duration: Int,
        val trailer: Trailer1?
    )

    /**
     * Trailer, Trailer1, Trailer2 and Trailer3 all hold just an id, but they are distinct types,
     * so data-class equals between them is always false and values need mapping to move between
     * branches.
     */
    data class Trailer(
        val id: String
    )

    data class MovieUserStatusMediaActionsState(
        val primaryAction: PrimaryAction1?,
        val secondaryActions: List<SecondaryAction1>?
    )

    data class CanDownload(
        val value: Boolean
    )

    /**
     * The episode branch wraps its download flag in a CanDownload object instead of a bare
     * Boolean, and unlike the movie branch it has no trailer directly on itself.
     */
    data class OnEpisodeUserStatus(
        val playheadPosition: Int?,
        val resourceId: String,
        val timeRemaining1: String?,
        val episode: Episode,
        val canDownload: CanDownload,
        val queuedItemId: Int?,
        val episodeUserStatusMediaActionState: EpisodeUserStatusMediaActionState
    )

    data class Series2(
        val title: String,
        val trailer: Trailer3?
    )

    data class Trailer3(
        val id: String
    )

    data class NextEpisodeStatus(
        val playheadPosition: Int?,
        val timeRemaining1: String?
    )

    data class QueueStatus(
        val queueItemId: Int?
    )

    data class SecondaryAction2(
        val __typename: String,
        val actionsUnion: ActionsUnion
    )

    data class Episode(
        val duration: Int?,
        val movieId: Int,
        val series: Series
    )

    data class Season(
        val id: String,
        val title: String,
        val number: Int
    )

    data class PrimaryAction1(
        val __typename: String,
        val mediaPlayFlowAction: MediaPlayFlowAction
    )

    data class OnMovieUserStatus(
        val playheadPosition: Int?,
        val resourceId: String,
        val timeRemaining1: String?,
        val queuedItemId: Int?,
        val movie: Movie,
        val movieUserStatusMediaActionsState: MovieUserStatusMediaActionsState
    )

    data class SecondaryAction1(
        val __typename: String,
        val actionsUnion: ActionsUnion
    )

    data class Trailer1(
        val id: String
    )

    data class Series1(
        val trailer: Trailer2?
    )

    data class MediaActionsState(
        val primaryAction: PrimaryAction2?,
        val secondaryActions: List<SecondaryAction2>?
    )

    data class PrimaryAction2(
        val __typename: String,
        val mediaPlayFlowAction: MediaPlayFlowAction
    )

    data class Trailer2(
        val id: String
    )

    data class ResumeSeriesData(
        val resumeEpisodeTitle: String?,
        val episodeDescription: String
    )

    /**
     * The series branch has no playheadPosition or queuedItemId of its own: progress comes from
     * nextEpisodeStatus and the queue id from queueStatus, and both may be null.
     */
    data class OnSeriesUserStatus(
        val resourceId: String,
        val resumeTitle: String?,
        val queueStatus: QueueStatus?,
        val series: Series1,
        val nextEpisode: NextEpisode?,
        val resumeSeriesData: ResumeSeriesData?,
        val nextEpisodeStatus: NextEpisodeStatus?,
        val mediaActionsState: MediaActionsState
    )

    /**
     * Only this nested series type, Series2, carries a title.
     */
    data class NextEpisode(
        val id: String,
        val shortTitle: String,
        val duration: Int?,
        val number: Int,
        val season: Season,
        val series: Series2
    )
}
