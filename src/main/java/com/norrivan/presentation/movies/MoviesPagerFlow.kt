/*
 * Declares the movies pager builder, whose Params carry the genre string used to filter each page.
 */
package com.norrivan.presentation.movies

import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

interface MoviesPagerFlow : PagerFlow<MovieCollectionItem> {
    data class Params(
        val genre: String
    ) : PagerFlow.PagerFlowParams
}
