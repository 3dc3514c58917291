/*
 * Implements GetMoviesPage by calling PagesRepository.getMoviesPage and returning its ApiResult
 * unchanged, and hands the GetSession to UseCaseImpl.
 */
package com.norrivan.domain.useCase.pages

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.pages.MoviesPageCollection
import com.norrivan.domain.repository.pages.PagesRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetMoviesPageImpl(
    private val pagesDataRepository: PagesRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<List<MoviesPageCollection>>>(getSession), GetMoviesPage {
    /**
     * params is always Unit and goes unused, because the repository call takes no arguments.
     */
    override suspend fun execute(params: Unit): ApiResult<List<MoviesPageCollection>> {
        return pagesDataRepository.getMoviesPage()
    }
}
