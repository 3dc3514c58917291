/*
 * Builds a Paging 3 flow of top searches with 16-item pages and no placeholders, and ignores the
 * params argument.
 */
package com.norrivan.presentationcommon.search.model.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.presentationcommon.core.paging.PagerFlow
import com.norrivan.presentationcommon.search.model.SearchItem

import kotlinx.coroutines.flow.Flow

class TopSearchesPagerFlowImpl : TopSearchesPagerFlow {
    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<SearchItem>> {
        // The constructor reference gives the pager a new TopSearchesPagingSource each time it
        // needs one, for example after invalidation.
        return Pager(
            config = PagingConfig(pageSize = 16, enablePlaceholders = false, initialLoadSize = 16),
            pagingSourceFactory = ::TopSearchesPagingSource
        ).flow
    }
}
