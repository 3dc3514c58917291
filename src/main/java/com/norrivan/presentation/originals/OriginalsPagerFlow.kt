/*
 * Narrows the generic pager flow to collection items, with a genre string as its only parameter.
 */
package com.norrivan.presentation.originals

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

interface OriginalsPagerFlow : PagerFlow<CollectionItem> {
    data class Params(val genre: String) : PagerFlow.PagerFlowParams
}
