/*
 * Builds a Paging flow of MyListCollectionItem pages loaded by MyListPagingSource.
 */
package com.norrivan.presentation.myList.myListTab

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

import kotlinx.coroutines.flow.Flow

class QueuePagerFlowImpl :
    QueuePagerFlow {

    override fun buildPagerFlow(
        pagerFlowParams: PagerFlow.PagerFlowParams
    ): Flow<PagingData<MyListCollectionItem>> =
        Pager(
            config = PagingConfig(
                pageSize = 16,
                enablePlaceholders = false,
                initialLoadSize = 16
            ),
            pagingSourceFactory = {
                MyListPagingSource()
            }
        ).flow
}
