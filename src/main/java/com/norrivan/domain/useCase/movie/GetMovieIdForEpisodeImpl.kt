/*
 * Implements GetMovieIdForEpisode by passing its String parameter directly to
 * MovieRepository.getMovieIdForEpisode and returning the ApiResult unchanged.
 */
package com.norrivan.domain.useCase.movie

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.MovieRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

/**
 * getSession is not kept as a field here; it is only passed to the UseCaseImpl constructor.
 */
class GetMovieIdForEpisodeImpl(
    private val movieRepository: MovieRepository,
    getSession: GetSession,
) : UseCaseImpl<String, ApiResult<String>>(getSession), GetMovieIdForEpisode {

    public override suspend fun execute(params: String): ApiResult<String> {
        return movieRepository.getMovieIdForEpisode(params)
    }
}
