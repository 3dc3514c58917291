/*
 * Supplies a null content type for every episode index in a lazy list.
 */
package com.norrivan.presentation.details.series.components

import com.norrivan.domain.model.series.Episode

class EpisodeContentTypeFunction(private val items: List<Episode>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
