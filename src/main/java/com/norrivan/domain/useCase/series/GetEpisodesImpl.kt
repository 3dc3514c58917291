/*
 * Fetches episodes by handing the String parameter to the episodes repository. The session
 * dependency is only passed on to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.Episode
import com.norrivan.domain.repository.series.EpisodesRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetEpisodesImpl(
    private val episodesRepository: EpisodesRepository,
    getSession: GetSession
) : UseCaseImpl<String, ApiResult<List<Episode>>>(getSession), GetEpisodes {

    /**
     * Returns the repository's ApiResult as is, with no mapping or error handling here.
     */
    override suspend fun execute(params: String) = episodesRepository.get(params)
}
