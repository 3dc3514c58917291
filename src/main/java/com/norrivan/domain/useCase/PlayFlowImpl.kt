/*
 * Implements PlayFlow by passing the three PlayFlowParams fields by name to MovieRepository.play
 * and returning its ApiResult unchanged. GetSession goes only to the base class, and execute
 * itself never reads a session.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.playFlowActions.PlayFlowAction
import com.norrivan.domain.repository.MovieRepository

class PlayFlowImpl(
    private val movieRepository: MovieRepository,
    getSession: GetSession,
) : UseCaseImpl<PlayFlowParams, ApiResult<PlayFlowAction>>(getSession = getSession),
    PlayFlow {

    override suspend fun execute(params: PlayFlowParams): ApiResult<PlayFlowAction> {
        // Defaults from PlayFlowParams reach the repository as they are: an empty
        // continuationContext and PlayBehaviour.DEFAULT.
        return movieRepository.play(
            playlistId = params.playlistId,
            continuationContext = params.continuationContext,
            playBehaviour = params.playBehaviour,
        )
    }

}
