package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

/**
 * Reports playback progress for a heartbeat token. The ApiResult carries success or error.
 */
interface UpdateHeartbeat : UseCase<UpdateHeartbeatParams, ApiResult<Unit>>
