/*
 * Forwards the string list unchanged to the status repository and returns the repository's
 * Playhead result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.repository.UserStatusRepository

class GetUserStatusImpl(
    private val userStatusRepository: UserStatusRepository,
    getSession: GetSession
) : UseCaseImpl<List<String>, ApiResult<List<Playhead>>>(getSession), GetUserStatus {
    /**
     * Nothing is filtered or deduplicated here, so an empty list or repeated entries reach the
     * repository exactly as given.
     */
    override suspend fun execute(params: List<String>): ApiResult<List<Playhead>> =
        userStatusRepository.get(params)
}
