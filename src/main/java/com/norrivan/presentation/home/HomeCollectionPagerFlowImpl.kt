/*
 * Builds a Paging 3 flow of home items for one collection, backed by a fresh
 * HomeCollectionPagingSource each time the Pager asks for one.
 */
package com.norrivan.presentation.home

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.domain.model.HomeItem
import com.norrivan.presentation.home.pagination.HomeCollectionPagerFlow
import com.norrivan.presentationcommon.core.paging.PagerFlow

import kotlinx.coroutines.flow.Flow

class HomeCollectionPagerFlowImpl : HomeCollectionPagerFlow {

    companion object {
        private const val PAGE_SIZE = 16
    }

    /**
     * Setting initialLoadSize to PAGE_SIZE keeps the first load at 16 items instead of the
     * library's default triple size, and the params cast runs only when a source is created.
     */
    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<HomeItem>> {
        return Pager(
            config = PagingConfig(
                pageSize = PAGE_SIZE,
                enablePlaceholders = false,
                initialLoadSize = PAGE_SIZE
            ),
            pagingSourceFactory = {
                HomeCollectionPagingSource(
                    identifier = (pagerFlowParams as HomeCollectionPagerFlow.Params).identifier,
                )
            }
        ).flow
    }
}
