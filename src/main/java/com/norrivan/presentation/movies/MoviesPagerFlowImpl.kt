/*
 * Builds a Paging flow of movie items for one genre. The first load and every later load ask for
 * 24 items, with no placeholders.
 */
package com.norrivan.presentation.movies

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow
import kotlinx.coroutines.flow.Flow

internal class MoviesPagerFlowImpl() : MoviesPagerFlow {
    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<MovieCollectionItem>> {
        val config = PagingConfig(
            pageSize = MOVIES_PAGE_SIZE,
            enablePlaceholders = false,
            initialLoadSize = MOVIES_PAGE_SIZE
        )

        return Pager(
            config = config,
            pagingSourceFactory = { MoviesPagingSource((pagerFlowParams as MoviesPagerFlow.Params).genre) }
        ).flow
    }

    private companion object {
        private const val MOVIES_PAGE_SIZE = 24
    }
}
