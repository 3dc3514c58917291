/*
 * Implements UpdateHeartbeat by forwarding the token, media id and media type from the params to
 * the heartbeat repository.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.HeartbeatRepository

class UpdateHeartbeatImpl(
    private val heartbeatRepository: HeartbeatRepository
) : UseCaseImpl<UpdateHeartbeatParams, ApiResult<Unit>>(), UpdateHeartbeat {
    override suspend fun execute(params: UpdateHeartbeatParams): ApiResult<Unit> {
        // A null position is sent as null. Otherwise only its seconds value reaches the
        // repository.
        return heartbeatRepository.update(
            heartbeatToken = params.heartbeatToken,
            mediaId = params.mediaId,
            mediaType = params.mediaType,
            position = params.position?.seconds
        )

    }

}
