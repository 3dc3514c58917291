/*
 * Builds a Paging flow of HomeItem pages for one home collection, with a new
 * HomeCollectionPagingSource made from the params' identifier each time Pager needs a source.
 */
package com.norrivan.presentation.home.pagination

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.norrivan.domain.model.HomeItem
import com.norrivan.presentationcommon.core.paging.PagerFlow
import kotlinx.coroutines.flow.Flow

class HomeCollectionPagerFlowImpl : HomeCollectionPagerFlow {

    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<HomeItem>> {
        // The initial load equals the page size, so the first fetch is 10 items rather than
        // Paging's default of three pages.
        val config = PagingConfig(
            pageSize = ITEMS_PAGE_SIZE,
            enablePlaceholders = false,
            initialLoadSize = ITEMS_PAGE_SIZE,
        )
        // The cast runs inside the factory, so params of another type fail only when Pager first
        // asks for a source.
        return Pager(
            config = config,
            pagingSourceFactory = {
                HomeCollectionPagingSource((pagerFlowParams as HomeCollectionPagerFlow.Params).identifier)
            },
        ).flow
    }

    companion object {
        private const val ITEMS_PAGE_SIZE = 10
    }
}
