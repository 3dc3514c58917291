/*
 * Mobile genre use case; its GetSession goes to the base, and execute ignores its Unit input and
 * returns the repository's ApiResult as is.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.MobileGenreItem
import com.norrivan.domain.repository.GenresRepository

class GetMobileGenresImpl(
    private val genresRepository: GenresRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<List<MobileGenreItem>>>(getSession), GetMobileGenres {

    override suspend fun execute(params: Unit): ApiResult<List<MobileGenreItem>> =
        genresRepository.getMobileGenres()
}
