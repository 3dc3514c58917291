/*
 * Remove use case that passes its string input, the entry id, straight to the repository's remove
 * call and returns that ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.ContinueWatchingRepository

class RemoveFromContinueWatchingImpl(
    private val continueWatchingRepository: ContinueWatchingRepository,
    getSession: GetSession,
) : UseCaseImpl<String, ApiResult<Unit>>(getSession), RemoveFromContinueWatching {

    override suspend fun execute(params: String): ApiResult<Unit> =
        continueWatchingRepository.remove(params)
}
