/*
 * TV genre use case that hands GetSession to the base and forwards only the two image fields of
 * its params to the repository.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.TvGenreItem
import com.norrivan.domain.repository.GenresRepository

class GetTvGenresImpl(
    private val genresRepository: GenresRepository,
    getSession: GetSession,
) : UseCaseImpl<GetTvGenresParams, ApiResult<List<TvGenreItem>>>(getSession), GetTvGenres {

    /**
     * imageType comes before imageVariant, so swapping the params fields would swap the arguments.
     */
    override suspend fun execute(params: GetTvGenresParams): ApiResult<List<TvGenreItem>> =
        genresRepository.getTvGenres(params.imageType, params.imageVariant)
}
