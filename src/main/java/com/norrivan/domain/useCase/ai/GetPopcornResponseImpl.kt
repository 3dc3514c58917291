/*
 * Implements GetPopcornResponse by handing the params straight to PopcornRepository and returning
 * its ApiResult unchanged, with no mapping or error handling here. The GetSession passed in goes
 * only to the UseCaseImpl base constructor.
 */
package com.norrivan.domain.useCase.ai

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.domain.repository.ai.PopcornRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetPopcornResponseImpl(
    private val getPopcornRepository: PopcornRepository,
    getSession: GetSession
) : UseCaseImpl<PopcornCallParams, ApiResult<PopcornResult>>(getSession), GetPopcornResponse {
    override suspend fun execute(params: PopcornCallParams): ApiResult<PopcornResult> {
        return getPopcornRepository.getPopcornResponse(params)
    }
}
