/*
 * Declares the pager contract for home collections, whose params carry no data.
 */
package com.norrivan.presentation.home.pagination

import com.norrivan.domain.model.HomeCollection
import com.norrivan.presentationcommon.core.paging.PagerFlow

interface HomePagerFlow : PagerFlow<HomeCollection> {
    /**
     * Holds only Unit, so any two instances are equal.
     */
    data class Params(
        val unit: Unit
    ) : PagerFlow.PagerFlowParams
}
