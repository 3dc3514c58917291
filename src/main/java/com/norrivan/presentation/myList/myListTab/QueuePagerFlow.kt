/*
 * Declares the pager contract for MyListCollectionItem pages; its Params carries only Unit.
 */
package com.norrivan.presentation.myList.myListTab

import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

interface QueuePagerFlow :
    PagerFlow<MyListCollectionItem> {
    data class Params(val params: Unit) : PagerFlow.PagerFlowParams
}
