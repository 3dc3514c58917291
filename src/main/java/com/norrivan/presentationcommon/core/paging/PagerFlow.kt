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
     * Sealed, so parameter types must be declared in this package and module.
     */
    sealed interface PagerFlowParams

    fun buildPagerFlow(pagerFlowParams: PagerFlowParams): Flow<PagingData<T>>
}
