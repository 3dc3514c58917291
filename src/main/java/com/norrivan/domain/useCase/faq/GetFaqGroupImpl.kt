/*
 * Loads the collection named by params.identifier from CollectionRepository and rebuilds it as a
 * FaqCollectionGroup. The group keeps the collection's id and title, and each item is reduced to
 * its id, title and description. A repository error is returned unchanged as the same
 * ApiResult.Error.
 */
package com.norrivan.domain.useCase.faq

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.FaqCollectionGroup
import com.norrivan.domain.model.FaqCollectionItem
import com.norrivan.domain.repository.CollectionRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetFaqGroupImpl(
    private val collectionRepository: CollectionRepository,
    getSession: GetSession
) : UseCaseImpl<FaqGroupParams, ApiResult<FaqCollectionGroup>>(getSession), GetFaqGroup {
    override suspend fun execute(params: FaqGroupParams): ApiResult<FaqCollectionGroup> {
        // params.identifier fills the argument that GetFaqCollectionsImpl fills with its fixed
        // collection name, so the caller chooses which collection is loaded.
        return when (val result =
            collectionRepository.getCollection(params.identifier, FAQ_GROUP_PAGE, FAQ_GROUP_PAGE_SIZE)
        ) {
            is ApiResult.Success -> {
                // Items are mapped one to one and in order, so an empty item list yields a group
                // with no items.
                ApiResult.Success(
                    FaqCollectionGroup(
                        id = result.data.id,
                        title = result.data.title,
                        items = result.data.items.map {
                            FaqCollectionItem(
                                id = it.id,
                                title = it.title,
                                description = it.description
                            )
                        }
                    )
                )
            }
            is ApiResult.Error -> result
        }
    }

    companion object {
        private const val FAQ_GROUP_PAGE = 1
        private const val FAQ_GROUP_PAGE_SIZE = 0
    }
}
