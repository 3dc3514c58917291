/*
 * Builds a paging flow of collection items for one genre. The pager calls the factory whenever it
 * needs a new paging source.
 */
package com.norrivan.presentation.originals

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

import kotlinx.coroutines.flow.Flow

class OriginalsPagerFlowImpl : OriginalsPagerFlow {
    override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<CollectionItem>> {
        // The first load and each later page both request 16 items, and no placeholders are used,
        // so the list holds only loaded items.
        val config = PagingConfig(
            pageSize = 16,
            enablePlaceholders = false,
            initialLoadSize = 16
        )

        // The params must be OriginalsPagerFlow.Params, and the cast runs inside the factory, so a
        // wrong type fails only when the pager first asks for a source.
        return Pager(config, pagingSourceFactory = {
            OriginalsPagingSource(genre = (pagerFlowParams as OriginalsPagerFlow.Params).genre)
        }
        ).flow
    }
}
