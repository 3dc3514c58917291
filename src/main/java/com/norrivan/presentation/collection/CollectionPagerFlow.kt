/*
 * A PagerFlow of CollectionItem values; its Params carry the one identifier that picks which
 * collection is paged.
 */
package com.norrivan.presentation.collection

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

interface CollectionPagerFlow : PagerFlow<CollectionItem> {
    /**
     * The collection's identifier (id or short name) whose items are paged.
     */
    data class Params(val identifier: String) : PagerFlow.PagerFlowParams
}
