/*
 * Declares the pager contract for top searches, whose Params carry nothing because the query takes
 * no input.
 */
package com.norrivan.presentationcommon.search.model.paging

import com.norrivan.presentationcommon.core.paging.PagerFlow
import com.norrivan.presentationcommon.search.model.SearchItem

interface TopSearchesPagerFlow : PagerFlow<SearchItem> {
    data class Params(val params: Unit = Unit) : PagerFlow.PagerFlowParams
}
