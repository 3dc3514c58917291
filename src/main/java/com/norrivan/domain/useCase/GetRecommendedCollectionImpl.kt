/*
 * Fetches a recommended collection through the collection repository and returns that result
 * unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Collection
import com.norrivan.domain.repository.CollectionRepository

class GetRecommendedCollectionImpl(
    private val collectionRepository: CollectionRepository,
    getSession: GetSession
) :
    UseCaseImpl<GetRecommendedCollectionParams, ApiResult<Collection>>(getSession),
    GetRecommendedCollection {
    /**
     * resourceId is passed as the repository's identifier argument and url as its url argument,
     * and neither value is checked or combined here.
     */
    override suspend fun execute(params: GetRecommendedCollectionParams): ApiResult<Collection> =
        collectionRepository.getRecommendedCollection(
            url = params.url,
            identifier = params.resourceId
        )
}
