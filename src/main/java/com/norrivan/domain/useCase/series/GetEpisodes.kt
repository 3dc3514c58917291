/*
 * Use-case contract mapping a String parameter to an ApiResult of episodes.
 */
package com.norrivan.domain.useCase.series

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.series.Episode
import com.norrivan.domain.useCase.UseCase

interface GetEpisodes : UseCase<String, ApiResult<List<Episode>>>
