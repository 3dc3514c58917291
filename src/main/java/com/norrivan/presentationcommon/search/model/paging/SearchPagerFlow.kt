/*
 * Declares the pager contract for search results, whose Params carry only the search term.
 */
package com.norrivan.presentationcommon.search.model.paging

import com.norrivan.presentationcommon.core.paging.PagerFlow
import com.norrivan.presentationcommon.search.model.SearchItem

interface SearchPagerFlow : PagerFlow<SearchItem> {
    data class Params(val term: String) : PagerFlow.PagerFlowParams
}
