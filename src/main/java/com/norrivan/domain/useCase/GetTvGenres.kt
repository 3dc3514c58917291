/*
 * Use case contract for the TV genre list, taking image options as input.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.TvGenreItem

interface GetTvGenres : UseCase<GetTvGenresParams, ApiResult<List<TvGenreItem>>>
