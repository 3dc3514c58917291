/*
 * Declares a suspending lookup that returns the recommendation items for one playlist id, wrapped
 * in ApiResult.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.RecommendationItem

interface RecommendationRepository {
    suspend fun getRecommendations(playlistId: String): ApiResult<List<RecommendationItem>>
}
