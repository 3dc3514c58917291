/*
 * Turns an (index, episode) key lambda into an index-only one by fetching items[index] first.
 */
package com.norrivan.presentation.details.series.components

import com.norrivan.domain.model.series.Episode

class EpisodeKeyFunction(
    private val key: (index: Int, item: Episode) -> Any,
    private val items: List<Episode>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}
