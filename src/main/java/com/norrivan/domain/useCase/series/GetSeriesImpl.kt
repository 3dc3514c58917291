/*
 * Fetches a single series by handing the String parameter to the series repository. The session
 * dependency is only passed on to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.Series
import com.norrivan.domain.repository.series.SeriesRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetSeriesImpl(
    private val seriesRepository: SeriesRepository,
    getSession: GetSession
) : UseCaseImpl<String, ApiResult<Series>>(getSession), GetSeries {

    /**
     * Returns the repository's ApiResult as is, with no mapping here.
     */
    override suspend fun execute(params: String) = seriesRepository.get(params)
}
