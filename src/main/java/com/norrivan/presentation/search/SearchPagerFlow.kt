/*
 * Declares the search pager contract for collection items, whose only parameter is the search
 * term.
 */
package com.norrivan.presentation.search

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

interface SearchPagerFlow : PagerFlow<CollectionItem> {

    data class Params(val term: String) : PagerFlow.PagerFlowParams
}
