package com.norrivan.presentationcommon.core.paging

import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow

interface PagerFlow<T : Any> {

    companion object {
        /**
         * Shared page size for pagers built from this interface.
         */
        const val PAGE_SIZE = 16
    }

    /**
     * Parameters of one pager; each pager flow declares its own type.
     */
    interface PagerFlowParams

    fun buildPagerFlow(pagerFlowParams: PagerFlowParams): Flow<PagingData<T>>
}
