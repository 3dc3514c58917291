/*
 * Loads extras details by passing the string param unchanged to the repository and returning its
 * ApiResult, with GetSession handed up to UseCaseImpl.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ExtrasDetails
import com.norrivan.domain.repository.ExtrasRepository

class GetExtrasDetailsImpl(
    private val extrasRepository: ExtrasRepository,
    getSession: GetSession,
) : UseCaseImpl<String, ApiResult<ExtrasDetails>>(getSession), GetExtrasDetails {

    override suspend fun execute(params: String): ApiResult<ExtrasDetails> {
        return extrasRepository.getExtrasDetails(params)
    }

}
