package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.DeviceSession
import kotlinx.coroutines.flow.StateFlow

/**
 * Every UseCaseImpl here receives this use case in its constructor.
 */
interface GetSession : UseCase<Unit, ApiResult<DeviceSession>> {
    /**
     * Holds the empty session until the first session is created.
     */
    val deviceSessionFlow: StateFlow<DeviceSession>
    val apiKey: String
    val userStatus: StateFlow<Boolean>
    /**
     * Returns a DeviceSession wrapped in ApiResult, so callers must check for failure.
     */
    suspend fun invalidate(): ApiResult<DeviceSession>
}
