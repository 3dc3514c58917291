/*
 * Fetches one fixed page of the collection named by FAQ_COLLECTION_SHORT_NAME from
 * CollectionRepository. Each returned item is reduced to a FaqCollection holding its short name
 * and title. A repository error is passed back unchanged, so callers see the same ApiResult.Error.
 */
package com.norrivan.domain.useCase.faq

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.FaqCollection
import com.norrivan.domain.repository.CollectionRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetFaqCollectionsImpl(
    private val collectionRepository: CollectionRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<List<FaqCollection>>>(getSession), GetFaqCollections {
    override suspend fun execute(params: Unit): ApiResult<List<FaqCollection>> {
        return when (val result =
            collectionRepository.getCollection(FAQ_COLLECTION_SHORT_NAME, FAQ_COLLECTION_PAGE, FAQ_COLLECTION_PAGE_SIZE)
        ) {
            is ApiResult.Success -> {
                // Only shortName and title of each item are kept, in the same order, and an empty
                // item list gives a successful empty list.
                ApiResult.Success(
                    result.data.items.map { FaqCollection(it.shortName, it.title) }
                )
            }
            is ApiResult.Error -> result
        }
    }

    companion object {
        /**
         * Only page 1 with page size 25 is requested, and no further pages are fetched.
         */
        private const val FAQ_COLLECTION_PAGE = 1
        private const val FAQ_COLLECTION_PAGE_SIZE = 25
        private const val FAQ_COLLECTION_SHORT_NAME = "faq"
    }
}
