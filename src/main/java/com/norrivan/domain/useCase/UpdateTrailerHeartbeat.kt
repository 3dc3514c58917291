/*
 * Use case contract that takes UpdateTrailerHeartbeatParams and returns a payload-free ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface UpdateTrailerHeartbeat : UseCase<UpdateTrailerHeartbeatParams, ApiResult<Unit>>
