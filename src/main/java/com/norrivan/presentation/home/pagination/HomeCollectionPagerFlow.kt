package com.norrivan.presentation.home.pagination

import com.norrivan.domain.model.HomeItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

/**
 * Pages the items of one home collection; written from its callers (HomeViewModel, Home_module and
 * HomeCollectionPagerFlowImpl) in the form of HomePagerFlow.
 */
interface HomeCollectionPagerFlow : PagerFlow<HomeItem> {
    /**
     * The collection's identifier (its short name).
     */
    data class Params(
        val identifier: String
    ) : PagerFlow.PagerFlowParams
}
