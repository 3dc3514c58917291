/*
 * Declares a PagerFlow of MediaContentItem whose Params carry only the identifier of the
 * collection to page.
 */
package com.norrivan.presentation.mainMediaContent.paging

import com.norrivan.domain.model.MediaContentItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

interface MainMediaCollectionPagerFlow : PagerFlow<MediaContentItem> {
    /**
     * The collection's identifier (id or short name) whose items are paged.
     */
    data class Params(val identifier: String) : PagerFlow.PagerFlowParams
}
