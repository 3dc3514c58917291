/*
 * Rating use case that unpacks its params into the repository call. Unlike the others here, it
 * builds UseCaseImpl with no GetSession argument.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.InPlaybackRatingV3
import com.norrivan.domain.repository.InPlaybackRatingRepository

class GetInPlaybackRatingV3Impl(
    private val repository: InPlaybackRatingRepository,
) : UseCaseImpl<GetInPlaybackRatingV3Params, ApiResult<InPlaybackRatingV3>>(), GetInPlaybackRatingV3 {

    /**
     * entityId goes first and deviceId second, matching the repository signature.
     */
    override suspend fun execute(params: GetInPlaybackRatingV3Params): ApiResult<InPlaybackRatingV3> =
        repository.getInPlaybackRating(params.entityId, params.deviceId)
}
