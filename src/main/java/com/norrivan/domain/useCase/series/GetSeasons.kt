/*
 * Use-case contract mapping a String parameter to an ApiResult of seasons.
 */
package com.norrivan.domain.useCase.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.SeasonData
import com.norrivan.domain.useCase.UseCase

interface GetSeasons : UseCase<String, ApiResult<List<SeasonData>>>
