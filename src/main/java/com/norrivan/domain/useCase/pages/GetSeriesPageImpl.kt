/*
 * Implements GetSeriesPage by calling PagesRepository.getSeriesPage and returning its ApiResult
 * unchanged, and hands the GetSession to UseCaseImpl.
 */
package com.norrivan.domain.useCase.pages

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.pages.SeriesPageCollection
import com.norrivan.domain.repository.pages.PagesRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetSeriesPageImpl(
    private val pagesDataRepository: PagesRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<List<SeriesPageCollection>>>(getSession), GetSeriesPage {
    /**
     * params is always Unit and goes unused, because the repository call takes no arguments.
     */
    override suspend fun execute(params: Unit): ApiResult<List<SeriesPageCollection>> {
        return pagesDataRepository.getSeriesPage()
    }
}
