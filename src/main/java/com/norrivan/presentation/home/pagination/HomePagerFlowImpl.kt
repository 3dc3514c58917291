/*
 * Builds a Paging flow of HomeCollection pages for the home screen. The params passed in are never
 * read, and a new HomePagingSource is made each time Pager needs a source.
 */
package com.norrivan.presentation.home.pagination

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.norrivan.domain.model.HomeCollection
import com.norrivan.presentationcommon.core.paging.PagerFlow
import kotlinx.coroutines.flow.Flow

class HomePagerFlowImpl : HomePagerFlow {

    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<HomeCollection>> {
        // Six collections per page, and the first load is also six instead of Paging's default of
        // three pages.
        val config = PagingConfig(
            pageSize = COLLECTIONS_PAGE_SIZE,
            enablePlaceholders = false,
            initialLoadSize = COLLECTIONS_PAGE_SIZE,
        )
        return Pager(
            config = config,
            pagingSourceFactory = {
                HomePagingSource()
            },
        ).flow
    }

    companion object {
        private const val COLLECTIONS_PAGE_SIZE = 6
    }
}
