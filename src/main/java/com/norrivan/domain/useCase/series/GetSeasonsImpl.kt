/*
 * Fetches season data by handing the String parameter to the seasons repository. The session
 * dependency is only passed on to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.SeasonData
import com.norrivan.domain.repository.series.SeasonsRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetSeasonsImpl(
    private val seasonsRepository: SeasonsRepository,
    getSession: GetSession
) : UseCaseImpl<String, ApiResult<List<SeasonData>>>(getSession), GetSeasons {

    /**
     * Returns the repository's ApiResult as is, with no mapping or error handling here.
     */
    override suspend fun execute(params: String) = seasonsRepository.get(params)
}
