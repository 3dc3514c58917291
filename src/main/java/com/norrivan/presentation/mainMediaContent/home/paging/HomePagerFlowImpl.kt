/*
 * Builds the Paging 3 flow of home collections, with pages of six items and each load served by a
 * fresh HomePagingSource.
 */
package com.norrivan.presentation.mainMediaContent.home.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.domain.model.HomeCollection
import com.norrivan.presentationcommon.core.paging.PagerFlow

import kotlinx.coroutines.flow.Flow

class HomePagerFlowImpl : HomePagerFlow {

    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<HomeCollection>> {
        // Setting initialLoadSize to the page size keeps the first load at 6 items rather than the
        // library default of three pages.
        val config = PagingConfig(
            pageSize = COLLECTIONS_PAGE_SIZE,
            enablePlaceholders = false,
            initialLoadSize = COLLECTIONS_PAGE_SIZE
        )
        return Pager(
            config = config,
            pagingSourceFactory = { HomePagingSource() }
        ).flow
    }

    companion object {
        private const val COLLECTIONS_PAGE_SIZE = 6
    }
}
