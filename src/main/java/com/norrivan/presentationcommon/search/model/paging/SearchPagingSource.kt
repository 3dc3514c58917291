/*
 * Loads pages of search results for a fixed term through the injected DoSearch use case. It
 * unwraps each result with extractData and maps every item to SearchItem, and request is the hook
 * overridden from BasePagingSource.
 */
package com.norrivan.presentationcommon.search.model.paging

import com.norrivan.domain.extractData
import com.norrivan.domain.repository.SearchRepository
import com.norrivan.domain.useCase.DoSearch
import com.norrivan.presentationcommon.core.paging.BasePagingSource
import com.norrivan.presentationcommon.search.model.SearchItem
import com.norrivan.presentationcommon.search.model.toSearchItem

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SearchPagingSource(private val term: String) : BasePagingSource<SearchItem>(), KoinComponent {
    companion object {
        /**
         * Every request limits the search to these two content types.
         */
        private val SUPPORTED_TYPES = listOf("movies", "shows")
    }

    /**
     * Resolved lazily from Koin on first access, so DoSearch must be registered before the first
     * page loads.
     */
    private val doSearch by inject<DoSearch>()

    override suspend fun request(page: Int, pageSize: Int): List<SearchItem> =
        doSearch(
            SearchRepository.SearchParams(
                term,
                page,
                pageSize,
                SUPPORTED_TYPES
            )
        ).extractData().items.map { it.toSearchItem() }
}
