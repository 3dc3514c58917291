/*
 * Builds a paged stream of media content items for one collection. The Pager's factory creates a
 * MainMediaCollectionPagingSource bound to the identifier carried in the params.
 */
package com.norrivan.presentation.mainMediaContent.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.presentationcommon.core.paging.PagerFlow
import kotlinx.coroutines.flow.Flow

class MainMediaCollectionPagerFlowImpl(
) : MainMediaCollectionPagerFlow {

    companion object {
        private const val ITEMS_PAGE_SIZE = 10
    }

    override fun buildPagerFlow(
        pagerFlowParams: PagerFlow.PagerFlowParams
    ): Flow<PagingData<MediaContentItem>> {
        return Pager(
            config = PagingConfig(
                pageSize = ITEMS_PAGE_SIZE,
                enablePlaceholders = false,
                initialLoadSize = ITEMS_PAGE_SIZE
            ),
            initialKey = null,
            pagingSourceFactory = {
                (pagerFlowParams as MainMediaCollectionPagerFlow.Params).run {
                    MainMediaCollectionPagingSource(
                        identifier = identifier
                    )
                }
            }
        ).flow
    }
}
