/*
 * Declares a use case contract that takes a String and yields an ApiResult of Movie.
 */
package com.norrivan.domain.useCase.movie

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.movie.Movie
import com.norrivan.domain.useCase.UseCase

interface GetMovie : UseCase<String, ApiResult<Movie>>
