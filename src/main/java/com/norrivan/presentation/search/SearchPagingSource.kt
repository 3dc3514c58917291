/*
 * Loads one page of search results by passing the term, page, page size and allowed types to the
 * search interactor, and returns only the items from its response.
 */
package com.norrivan.presentation.search

import com.norrivan.domain.interactor.DoSearchInteractor
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.repository.SearchRepository
import com.norrivan.presentationcommon.core.paging.BasePagingSource

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SearchPagingSource(private val term: String) : BasePagingSource<CollectionItem>(), KoinComponent {
    /**
     * Koin resolves this lazily, on the first request rather than at construction.
     */
    private val doSearch by inject<DoSearchInteractor>()

    override suspend fun request(page: Int, pageSize: Int): List<CollectionItem> {
        val params = SearchRepository.SearchParams(term, page, pageSize, SUPPORTED_TYPES)
        val response = doSearch.executeCoroutine(params)

        return response.items
    }

    companion object {
        /**
         * Every page is limited to these two content types.
         */
        private val SUPPORTED_TYPES = listOf("movies", "shows")
    }
}
