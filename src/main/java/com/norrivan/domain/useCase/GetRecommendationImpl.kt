/*
 * Looks up recommendation items for one playlist through the recommendation repository and passes
 * the repository result straight back.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.RecommendationItem
import com.norrivan.domain.repository.RecommendationRepository

class GetRecommendationImpl(
    private val recommendationRepository: RecommendationRepository,
    getSession: GetSession,
) :
    UseCaseImpl<GetRecommendationParams, ApiResult<List<RecommendationItem>>>(getSession),
    GetRecommendation {

    /**
     * Only playlistId is read from params, and the success and failure cases get no separate
     * handling here.
     */
    override suspend fun execute(params: GetRecommendationParams): ApiResult<List<RecommendationItem>> {
        return recommendationRepository.getRecommendations(params.playlistId)
    }

}
