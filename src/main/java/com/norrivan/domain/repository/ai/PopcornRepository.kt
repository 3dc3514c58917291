/*
 * Declares the suspending call that turns PopcornCallParams into a PopcornResult, reporting the
 * outcome as an ApiResult.
 */
package com.norrivan.domain.repository.ai

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.domain.useCase.ai.PopcornCallParams

interface PopcornRepository {
    suspend fun getPopcornResponse(params: PopcornCallParams): ApiResult<PopcornResult>
}
