/*
 * Fetches a series poster through the series repository's getPoster. The session dependency is
 * only passed on to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.series.SeriesRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetSeriesPosterImpl(
    private val seriesRepository: SeriesRepository,
    getSession: GetSession
) : UseCaseImpl<String, ApiResult<String?>>(getSession), GetSeriesPoster {

    /**
     * A successful result can still carry null, so callers must check it.
     */
    override suspend fun execute(params: String) = seriesRepository.getPoster(params)
}
