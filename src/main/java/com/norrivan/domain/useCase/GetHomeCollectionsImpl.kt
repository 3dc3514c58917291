/*
 * Loads the collection with the fixed short name "home", asking for the page, page size and
 * supported templates given in the params. On success it reduces each item to a HomeCollection
 * that keeps only id, short name, widget template type, type and display configuration. An error
 * result is returned as it came from the repository, and GetSession is handed up to UseCaseImpl.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.repository.CollectionRepository

class GetHomeCollectionsImpl(
    private val collectionRepository: CollectionRepository,
    getSession: GetSession,
) : UseCaseImpl<HomeCollectionsParams, ApiResult<List<HomeCollection>>>(getSession), GetHomeCollections {

    override suspend fun execute(params: HomeCollectionsParams): ApiResult<List<HomeCollection>> {
        return when (
            val result = collectionRepository.getCollection(
                HOME_COLLECTION_SHORT_NAME, params.page, params.pageSize, params.supportedTemplates
            )
        ) {
            is ApiResult.Success -> {
                // The map keeps item order and count, so an empty items list yields a successful
                // empty list.
                ApiResult.Success(result.data.items.map {
                    HomeCollection(
                        id = it.id,
                        shortName = it.shortName,
                        widgetTemplateType = it.widgetTemplateType,
                        type = it.type,
                        displayConfiguration = it.displayConfiguration
                    )
                })
            }

            is ApiResult.Error -> result
        }
    }

    companion object {
        /**
         * This identifier selects the home collection; callers control only paging and the
         * template filter.
         */
        private const val HOME_COLLECTION_SHORT_NAME = "home"
    }
}
