/*
 * Display model for one recommendation that turns a nullable CollectionItem into strings for
 * binding. Each value is computed lazily on first read, and any missing data becomes an empty
 * string.
 */
package com.norrivan.presentation.details

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import kotlin.math.roundToInt

class MoreLikeThisItem(
    private val recommendationItem: CollectionItem?,
    private val onItemClicked: () -> Unit
) {
    val title: String by lazy { recommendationItem?.title ?: "" }
    val id: String by lazy { recommendationItem?.id ?: "" }
    val image: String by lazy { recommendationItem?.images?.storyArt?.image16By9?.medium ?: "" }
    val rating: String by lazy { recommendationItem?.rating ?: "" }
    val releaseYear: String by lazy {
        if (recommendationItem?.type == CollectionItemType.SERIES) {
            // This branch is reached only when the type matched SERIES, so the item is non-null
            // here and its years text is used unchanged.
            recommendationItem.years
        } else {
            val year = recommendationItem?.releaseYear ?: 0

            // A missing item and a year of 0 both produce an empty string.
            if (year != 0) {
                year.toString()
            } else {
                ""
            }
        }
    }
    val duration: String by lazy {
        val duration = recommendationItem?.duration ?: 0.0

        // The value is divided by 60 and rounded to the nearest whole number, e.g. 5430.0 gives
        // 90.5, shown as 91; a zero or missing duration shows nothing.
        if (duration != 0.0) {
            (duration / 60.0).roundToInt().toString()
        } else {
            ""
        }
    }

    val type: CollectionItemType by lazy { recommendationItem?.type ?: CollectionItemType.UNKNOWN }

    /**
     * Forwards to the callback given at construction.
     */
    fun itemClicked() {
        onItemClicked()
    }
}
