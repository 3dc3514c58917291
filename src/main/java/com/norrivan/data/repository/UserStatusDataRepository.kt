package com.norrivan.data.repository

import com.apollographql.apollo.api.Optional
import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.MediaActionsState
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.NextEpisodeDetails
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.SeriesPlayhead
import com.norrivan.domain.model.SeriesResumeData
import com.norrivan.domain.model.series.Season
import com.norrivan.domain.playFlowActions.MediaActionInterface
import com.norrivan.domain.playFlowActions.MediaBasicActionType
import com.norrivan.domain.playFlowActions.MediaPlayFlowActionType
import com.norrivan.domain.repository.UserStatusRepository
import com.norrivan.epix.now.UserStatusQuery
import com.norrivan.epix.now.fragment.UserStatusUnion
import com.norrivan.epix.now.type.BasicActionTypeEnum
import com.norrivan.epix.now.type.PlayFlowActionTypeEnum

/**
 * Holds only the injected Apollo client and no mutable state, so calls to get share nothing but
 * that client.
 */
class UserStatusDataRepository constructor(
    private val epixApolloClient: EpixApolloClient,
) : UserStatusRepository {
    /**
     * Wraps playlistIds in Optional.Present so the variable is sent explicitly, even for an empty
     * list. The result has one Playhead per response node, in response order. A node matching none
     * of the three union members throws UnsupportedOperationException inside the map, which stops
     * the mapping of the whole list, not just that node.
     */
    override suspend fun get(playlistIds: List<String>): ApiResult<List<Playhead>> {
        return epixApolloClient
            .executeQuery(UserStatusQuery(Optional.Present(playlistIds)))
            .mapToDomainEntity { response ->
                response.userStatus.nodes.map { userStatusNode ->
                    when {
                        // Members are tested in order episode, movie, series, and only the first
                        // non-null one is used. An episode becomes a MoviePlayhead whose
                        // underlyingId is the episode's movieId and whose trailer comes from its
                        // series. It is the only branch that sets canDownload. queuedItemId
                        // becomes "" when absent, otherwise its toString, e.g. 42 gives "42".
                        userStatusNode.userStatusUnion.onEpisodeUserStatus != null -> {
                            userStatusNode.userStatusUnion.onEpisodeUserStatus.let {
                                MoviePlayhead(
                                    playlistId = it.resourceId,
                                    trailerPlaylistId = it.episode.series.trailer?.id ?: "",
                                    position = it.playheadPosition ?: 0,
                                    timeRemaining = it.timeRemaining1 ?: "",
                                    queuedItemId = (it.queuedItemId ?: "").toString(),
                                    mediaActionsState = it.episodeUserStatusMediaActionState.toDomainMediaActionsState(),
                                    underlyingId = it.episode.movieId,
                                    duration = it.episode.duration ?: 0,
                                    canDownload = it.canDownload.value,
                                )
                            }
                        }
                        // Movie status reads its trailer and underlyingId from the movie itself
                        // and passes duration without a fallback. canDownload is not passed, so
                        // MoviePlayhead's own default value is used here.
                        userStatusNode.userStatusUnion.onMovieUserStatus != null -> {
                            userStatusNode.userStatusUnion.onMovieUserStatus.let {
                                MoviePlayhead(
                                    playlistId = it.resourceId,
                                    trailerPlaylistId = it.movie.trailer?.id ?: "",
                                    position = it.playheadPosition ?: 0,
                                    timeRemaining = it.timeRemaining1 ?: "",
                                    queuedItemId = (it.queuedItemId ?: "").toString(),
                                    mediaActionsState = it.movieUserStatusMediaActionsState.toDomainMediaActionsState(),
                                    underlyingId = it.movie.underlyingId,
                                    duration = it.movie.duration,
                                )
                            }
                        }
                        // Series status has no playhead of its own: position and timeRemaining
                        // come from nextEpisodeStatus, and the queued id from
                        // queueStatus.queueItemId. Each may be absent, giving 0 or "".
                        userStatusNode.userStatusUnion.onSeriesUserStatus != null -> {
                            userStatusNode.userStatusUnion.onSeriesUserStatus.let {
                                // NextEpisodeDetails and SeriesResumeData are built even when
                                // nextEpisode or resumeSeriesData is null. With no next episode
                                // the result is id "", title "", episodeNumber null, Season("",
                                // "", null), seriesTitle "" and duration 0, so callers can test
                                // for an empty id rather than null.
                                SeriesPlayhead(
                                    playlistId = it.resourceId,
                                    trailerPlaylistId = it.series.trailer?.id ?: "",
                                    position = it.nextEpisodeStatus?.playheadPosition ?: 0,
                                    timeRemaining = it.nextEpisodeStatus?.timeRemaining1 ?: "",
                                    queuedItemId = (it.queueStatus?.queueItemId ?: "").toString(),
                                    mediaActionsState = it.mediaActionsState.toDomainMediaActionsState(),
                                    resumeTitle = it.resumeTitle ?: "",
                                    nextEpisodeDetails = NextEpisodeDetails(
                                        id = it.nextEpisode?.id ?: "",
                                        title = it.nextEpisode?.shortTitle ?: "",
                                        episodeNumber = it.nextEpisode?.number,
                                        season = Season(
                                            id = it.nextEpisode?.season?.id ?: "",
                                            title = it.nextEpisode?.season?.title ?: "",
                                            number = it.nextEpisode?.season?.number,
                                        ),
                                        seriesTitle = it.nextEpisode?.series?.title ?: "",
                                        duration = it.nextEpisode?.duration ?: 0,
                                    ),
                                    resumeData = SeriesResumeData(
                                        title = it.resumeSeriesData?.resumeEpisodeTitle ?: "",
                                        synopsis = it.resumeSeriesData?.episodeDescription
                                            ?: "",
                                    ),
                                )
                            }
                        }
                        else -> {
                            throw UnsupportedOperationException("Not implemented")
                        }
                    }
                }
            }
    }

    /**
     * The generated fragment classes for episode, movie and series action states are distinct
     * types with the same shape, so each needs its own overload; the three bodies are identical. A
     * null primaryAction stays null, and a null secondaryActions list stays null rather than
     * becoming empty.
     */
    private fun UserStatusUnion.EpisodeUserStatusMediaActionState.toDomainMediaActionsState() =
        MediaActionsState(
            primaryAction = this.primaryAction?.let {
                // The primary action is read only as a play-flow action, and it is the only place
                // notice is copied.
                MediaActionInterface.MediaPlayFlowAction(
                    cta = it.mediaPlayFlowAction.cta,
                    type = it.mediaPlayFlowAction.playFlowActionType.toMediaPlayFlowAction(),
                    notice = it.mediaPlayFlowAction.notice,
                    continuationContext = it.mediaPlayFlowAction.continuationContext,
                    id = it.mediaPlayFlowAction.id
                )
            },
            secondaryActions = this.secondaryActions?.mapNotNull {
                // mapNotNull drops secondary entries that carry neither a basic nor a play-flow
                // action, so the output list can be shorter than the input list.
                when {
                    // A basic action is tested before a play-flow action, so if both union members
                    // were set, the basic one would win.
                    it.actionsUnion.onMediaBasicAction != null ->
                        MediaActionInterface.MediaBasicAction(
                            cta = it.actionsUnion.onMediaBasicAction.cta,
                            type = it.actionsUnion.onMediaBasicAction.mediaBasicActionType.toMediaBasicAction()
                        )
                    // Secondary play-flow actions copy no notice, so the domain class's default
                    // for notice applies.
                    it.actionsUnion.onMediaPlayFlowAction != null ->
                        MediaActionInterface.MediaPlayFlowAction(
                            cta = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.cta,
                            type = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.playFlowActionType.toMediaPlayFlowAction(),
                            continuationContext = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.continuationContext,
                            id = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.id
                        )
                    else -> null
                }
            }
        )

    /**
     * Same conversion as the episode overload, applied to the movie status fragment's action
     * state.
     */
    private fun UserStatusUnion.MovieUserStatusMediaActionsState.toDomainMediaActionsState() =
        MediaActionsState(
            primaryAction = this.primaryAction?.let {
                MediaActionInterface.MediaPlayFlowAction(
                    cta = it.mediaPlayFlowAction.cta,
                    type = it.mediaPlayFlowAction.playFlowActionType.toMediaPlayFlowAction(),
                    notice = it.mediaPlayFlowAction.notice,
                    continuationContext = it.mediaPlayFlowAction.continuationContext,
                    id = it.mediaPlayFlowAction.id
                )
            },
            secondaryActions = this.secondaryActions?.mapNotNull {
                when {
                    // Same ordering as the episode overload: basic first, then play-flow, and
                    // anything else is dropped.
                    it.actionsUnion.onMediaBasicAction != null ->
                        MediaActionInterface.MediaBasicAction(
                            cta = it.actionsUnion.onMediaBasicAction.cta,
                            type = it.actionsUnion.onMediaBasicAction.mediaBasicActionType.toMediaBasicAction()
                        )
                    it.actionsUnion.onMediaPlayFlowAction != null ->
                        MediaActionInterface.MediaPlayFlowAction(
                            cta = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.cta,
                            type = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.playFlowActionType.toMediaPlayFlowAction(),
                            continuationContext = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.continuationContext,
                            id = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.id
                        )
                    else -> null
                }
            }
        )

    /**
     * Used by the series branch, whose action state is read from mediaActionsState directly on the
     * series status.
     */
    private fun UserStatusUnion.MediaActionsState.toDomainMediaActionsState() =
        MediaActionsState(
            primaryAction = this.primaryAction?.let {
                MediaActionInterface.MediaPlayFlowAction(
                    cta = it.mediaPlayFlowAction.cta,
                    type = it.mediaPlayFlowAction.playFlowActionType.toMediaPlayFlowAction(),
                    notice = it.mediaPlayFlowAction.notice,
                    continuationContext = it.mediaPlayFlowAction.continuationContext,
                    id = it.mediaPlayFlowAction.id
                )
            },
            secondaryActions = this.secondaryActions?.mapNotNull {
                when {
                    // Basic actions are tested before play-flow actions, matching the other two
                    // overloads.
                    it.actionsUnion.onMediaBasicAction != null ->
                        MediaActionInterface.MediaBasicAction(
                            cta = it.actionsUnion.onMediaBasicAction.cta,
                            type = it.actionsUnion.onMediaBasicAction.mediaBasicActionType.toMediaBasicAction()
                        )
                    it.actionsUnion.onMediaPlayFlowAction != null ->
                        MediaActionInterface.MediaPlayFlowAction(
                            cta = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.cta,
                            type = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.playFlowActionType.toMediaPlayFlowAction(),
                            continuationContext = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.continuationContext,
                            id = it.actionsUnion.onMediaPlayFlowAction.mediaPlayFlowAction.id
                        )
                    else -> null
                }
            }
        )

    /**
     * The receiver is nullable, so a missing type and any enum constant not listed here both map
     * to UNKNOWN instead of throwing. For example, resume gives RESUME and null gives UNKNOWN.
     */
    private fun PlayFlowActionTypeEnum?.toMediaPlayFlowAction(): MediaPlayFlowActionType =
        when (this) {
            PlayFlowActionTypeEnum.play -> MediaPlayFlowActionType.PLAY
            PlayFlowActionTypeEnum.resume -> MediaPlayFlowActionType.RESUME
            PlayFlowActionTypeEnum.subscribe -> MediaPlayFlowActionType.SUBSCRIBE
            PlayFlowActionTypeEnum.start_over -> MediaPlayFlowActionType.START_OVER
            PlayFlowActionTypeEnum.watch_free -> MediaPlayFlowActionType.WATCH_FREE
            PlayFlowActionTypeEnum.watch_trailer -> MediaPlayFlowActionType.WATCH_TRAILER
            PlayFlowActionTypeEnum.download -> MediaPlayFlowActionType.DOWNLOAD
            PlayFlowActionTypeEnum.noop -> MediaPlayFlowActionType.NOOP
            PlayFlowActionTypeEnum.login -> MediaPlayFlowActionType.LOGIN
            else -> MediaPlayFlowActionType.UNKNOWN
        }

    /**
     * Only the two list actions are recognised. For example, remove_my_list gives REMOVE_MY_LIST,
     * and null or any other constant gives UNKNOWN.
     */
    private fun BasicActionTypeEnum?.toMediaBasicAction() =
        when (this) {
            BasicActionTypeEnum.add_my_list -> MediaBasicActionType.ADD_MY_LIST
            BasicActionTypeEnum.remove_my_list -> MediaBasicActionType.REMOVE_MY_LIST
            else -> MediaBasicActionType.UNKNOWN
        }
}
