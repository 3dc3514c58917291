/*
 * Wraps a possibly null CollectionItem and exposes its display strings lazily, each computed once
 * on first read and falling back to an empty string, or UNKNOWN for the type, when the item or the
 * needed field is missing.
 */
package com.norrivan.presentation.search

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import kotlin.math.roundToInt

data class SearchItem(private val collectionItem: CollectionItem?) {
    val title: String by lazy { collectionItem?.title ?: "" }
    val type: CollectionItemType by lazy { collectionItem?.type ?: CollectionItemType.UNKNOWN }
    val id: String by lazy { collectionItem?.id ?: "" }
    val image: String by lazy {
        collectionItem?.images?.storyArt?.image16By9?.medium ?: ""
    }
    val rating: String by lazy { collectionItem?.rating ?: "" }
    val releaseYear: String by lazy {
        // Series show their years text as given, while other types use the numeric release year,
        // where 0 counts as absent and yields an empty string.
        if (collectionItem?.type == CollectionItemType.SERIES) collectionItem.years
                ?: ""
            else
                collectionItem?.releaseYear?.let { if (it == 0) "" else it.toString() }
                    ?: ""
    }
    val duration: String by lazy {
        collectionItem?.duration?.let {
            if (it == 0.0) {
                ""
            } else {
                // The value is divided by 60 and rounded to the nearest whole number, so 5430.0
                // gives 90.5, which becomes "91 Min"; a zero duration yields an empty string.
                val minutes = (it / 60).roundToInt()
                "$minutes Min"
            }
        } ?: ""
    }
}
