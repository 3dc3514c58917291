/*
 * Builds the search paging stream. Paging calls the factory whenever it needs a source, and each
 * call creates a fresh SearchPagingSource for the term carried in the params.
 */
package com.norrivan.presentation.search

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

import kotlinx.coroutines.flow.Flow

class SearchPagerFlowImpl : SearchPagerFlow {

    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<CollectionItem>> {
        // The initial load equals the page size, so the first request fetches a single page of 16
        // items, and with placeholders off the list grows only as pages arrive.
        val pagerConfig = PagingConfig(
                pageSize = 16,
                enablePlaceholders = false,
                initialLoadSize = 16
        )

        return Pager(
                config = pagerConfig,
                pagingSourceFactory = {
                    SearchPagingSource((pagerFlowParams as SearchPagerFlow.Params).term)
                }
        ).flow
    }
}
