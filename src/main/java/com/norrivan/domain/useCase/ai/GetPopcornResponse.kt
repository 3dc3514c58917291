/*
 * Contract for a use case mapping PopcornCallParams to an ApiResult of PopcornResult.
 */
package com.norrivan.domain.useCase.ai

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.domain.useCase.UseCase

interface GetPopcornResponse : UseCase<PopcornCallParams, ApiResult<PopcornResult>>
