/*
 * Declares a removal use case that takes RemoveFromMyListParams and returns an ApiResult with no
 * payload.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface RemoveFromMyList : UseCase<RemoveFromMyListParams, ApiResult<Unit>>
