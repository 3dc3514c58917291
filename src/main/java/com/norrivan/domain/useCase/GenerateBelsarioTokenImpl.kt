/*
 * Produces the token by delegating straight to the repository's get call and returning its
 * ApiResult unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.BelsarioTokenRepository

class GenerateBelsarioTokenImpl(
    private val belsarioTokenRepository: BelsarioTokenRepository
) : UseCaseImpl<Unit, ApiResult<String>>(), GenerateBelsarioToken {

    override suspend fun execute(params: Unit): ApiResult<String> {
        return belsarioTokenRepository.get()
    }

}
