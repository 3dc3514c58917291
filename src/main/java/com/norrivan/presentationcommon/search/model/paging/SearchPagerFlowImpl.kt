/*
 * Builds a Paging 3 flow of search results for one term. It creates a new SearchPagingSource
 * whenever the pager asks for one, using 16-item pages and no placeholders.
 */
package com.norrivan.presentationcommon.search.model.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.presentationcommon.core.paging.PagerFlow
import com.norrivan.presentationcommon.search.model.SearchItem

import kotlinx.coroutines.flow.Flow

class SearchPagerFlowImpl : SearchPagerFlow {
    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<SearchItem>> {
        // The cast requires SearchPagerFlow.Params, so any other params type throws
        // ClassCastException when the pager runs this factory.
        val pagingSourceFactory = {
            SearchPagingSource((pagerFlowParams as SearchPagerFlow.Params).term)
        }
        return Pager(
            config = PagingConfig(pageSize = 16, enablePlaceholders = false, initialLoadSize = 16),
            pagingSourceFactory = pagingSourceFactory
        ).flow
    }
}
