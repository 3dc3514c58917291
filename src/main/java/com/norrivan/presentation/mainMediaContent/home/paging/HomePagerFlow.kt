/*
 * Declares a PagerFlow of HomeCollection items, plus a Params type whose only field is Unit.
 */
package com.norrivan.presentation.mainMediaContent.home.paging

import com.norrivan.domain.model.HomeCollection
import com.norrivan.presentationcommon.core.paging.PagerFlow

interface HomePagerFlow : PagerFlow<HomeCollection> {
    data class Params(val unit: Unit) : PagerFlow.PagerFlowParams
}
