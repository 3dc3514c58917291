/*
 * Contract for loading recommendation items for the playlist given in params.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.RecommendationItem

interface GetRecommendation :
    UseCase<GetRecommendationParams, ApiResult<List<RecommendationItem>>>
