/*
 * Loads pages of top searches by calling the injected GetTopSearches use case with the requested
 * page and size, then maps each returned item to SearchItem.
 */
package com.norrivan.presentationcommon.search.model.paging

import com.norrivan.domain.useCase.search.GetTopSearches
import com.norrivan.domain.useCase.search.TopSearchesCollectionParams
import com.norrivan.presentationcommon.core.paging.BasePagingSource
import com.norrivan.presentationcommon.search.model.SearchItem
import com.norrivan.presentationcommon.search.model.toSearchItem

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TopSearchesPagingSource : BasePagingSource<SearchItem>(), KoinComponent {
    /**
     * Resolved lazily from Koin, so GetTopSearches is looked up on the first request.
     */
    private val getTopSearches by inject<GetTopSearches>()

    /**
     * The use case result is mapped directly, with no extractData step as in search.
     */
    override suspend fun request(page: Int, pageSize: Int): List<SearchItem> =
        getTopSearches(
            TopSearchesCollectionParams(
                page,
                pageSize
            )
        ).map { it.toSearchItem() }
}
