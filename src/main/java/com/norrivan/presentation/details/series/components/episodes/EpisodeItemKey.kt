package com.norrivan.presentation.details.series.components.episodes

import com.norrivan.domain.model.series.Episode

// Maps a lazy list index to the key built from the index and the episode at it.
class EpisodeItemKey (
    private val key: (Int, Episode)->Any,
    private val items: List<Episode>
) : (Int)->Any{
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(p1: Int): Any {
        return key(p1, items[p1])
    }

}
