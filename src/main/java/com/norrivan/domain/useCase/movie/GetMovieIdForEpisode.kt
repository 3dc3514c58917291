/*
 * Declares a use case contract that takes a String and yields an ApiResult of String.
 */
package com.norrivan.domain.useCase.movie

import com.norrivan.domain.ApiResult
import com.norrivan.domain.useCase.UseCase

interface GetMovieIdForEpisode : UseCase<String, ApiResult<String>>
