/*
 * Fetches one page of a collection by unpacking the params and forwarding them to the repository,
 * whose ApiResult is returned unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Collection
import com.norrivan.domain.repository.CollectionRepository

class GetCollectionImpl(
    private val collectionRepository: CollectionRepository,
    getSession: GetSession,
) : UseCaseImpl<GetCollectionParams, ApiResult<Collection>>(getSession), GetCollection {

    override suspend fun execute(params: GetCollectionParams): ApiResult<Collection> {
        // Arguments go positionally as identifier, page, pageSize, so reordering the repository
        // signature would silently swap them.
        return collectionRepository.getCollection(params.identifier, params.page, params.pageSize)
    }

}
