/*
 * Wraps a possibly null collection item and exposes its display fields lazily, with an empty
 * string when any part is missing.
 */
package com.norrivan.presentation.movies

import com.norrivan.domain.model.MovieCollectionItem

class MovieItem(private val item: MovieCollectionItem?) {
    val title by lazy { item?.title ?: "" }
    val id by lazy { item?.id ?: "" }
    val image by lazy { item?.images?.storyArt?.image16By9?.medium ?: "" }

}
