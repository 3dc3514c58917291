/*
 * Builds the Paging 3 flow of home collections, using 16-item pages, no placeholders and a new
 * HomePagingSource per Pager request.
 */
package com.norrivan.presentation.home

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.domain.model.HomeCollection
import com.norrivan.presentationcommon.core.paging.PagerFlow

import kotlinx.coroutines.flow.Flow

class HomePagerFlowImpl: HomePagerFlow {
    companion object {
        private const val PAGE_SIZE = 16
    }

    /**
     * The params argument is never read, so any PagerFlowParams value produces the same flow.
     */
    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<HomeCollection>> {
        return Pager(
            config = PagingConfig(
                pageSize = PAGE_SIZE,
                enablePlaceholders = false,
                initialLoadSize = PAGE_SIZE
            ),
            pagingSourceFactory = {
                HomePagingSource()
            }
        ).flow
    }
}
