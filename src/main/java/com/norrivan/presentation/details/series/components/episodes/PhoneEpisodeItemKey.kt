/*
 * Turns a key function that takes an index and an episode into one that takes only an index.
 */
package com.norrivan.presentation.details.series.components.episodes

import com.norrivan.domain.model.series.Episode

internal class PhoneEpisodeItemKey(
    private val key: (Int, Episode) -> Any,
    private val items: List<Episode>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        return key(index, items[index])
    }
}
