/*
 * Sends a trailer id and position to the heartbeat repository; the GetSession given to the base
 * class lets an auth error invalidate the session and retry once.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.HeartbeatRepository

internal class UpdateTrailerHeartbeatImpl(
    private val heartbeatRepository: HeartbeatRepository,
    getSession: GetSession
) : UseCaseImpl<UpdateTrailerHeartbeatParams, ApiResult<Unit>>(getSession), UpdateTrailerHeartbeat {
    override suspend fun execute(params: UpdateTrailerHeartbeatParams) =
        heartbeatRepository.update(params.id, params.position)
}
