/*
 * Implements GetMovie by passing its String parameter directly to MovieRepository.getMovie and
 * returning that ApiResult unchanged, with no mapping or checks.
 */
package com.norrivan.domain.useCase.movie

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.movie.Movie
import com.norrivan.domain.repository.MovieRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

/**
 * getSession is not stored by this class; it is only passed on to the UseCaseImpl constructor.
 */
class GetMovieImpl(
    private val movieRepository: MovieRepository,
    getSession: GetSession,
) : UseCaseImpl<String, ApiResult<Movie>>(getSession), GetMovie {

    public override suspend fun execute(params: String): ApiResult<Movie> {
        return movieRepository.getMovie(params)
    }
}
