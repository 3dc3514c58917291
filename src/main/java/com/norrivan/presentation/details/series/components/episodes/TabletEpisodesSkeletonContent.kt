/*
 * Fills a lazy column with five placeholder rows, each a TabletEpisodeItem given a null episode
 * and no other arguments.
 */
package com.norrivan.presentation.details.series.components.episodes

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

object TabletEpisodesSkeletonContent :(LazyListScope)->Unit{
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(5){
            TabletEpisodeItem(
                episode = null
            )
        }
    }

}
