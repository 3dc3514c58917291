/*
 * Fills a lazy column with the tablet episode list: a leading 32dp spacer, then one
 * TabletEpisodeItem followed by a spacer for each episode. Each row finds its download status and
 * playhead by matching the episode id against the supplied lists. A null episode list adds no
 * items at all.
 */
package com.norrivan.presentation.details.series.components.episodes

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed

import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.series.SeriesDetailsContract
import com.norrivan.presentationcommon.components.VerticalSpacer32dp

import kotlinx.collections.immutable.ImmutableList

class TabletEpisodesLazyColumnContent (
    private val episodes: ImmutableList<Episode>?,
    private val episodesDownloadStatus: ImmutableList<SeriesDetailsContract.EpisodeDownloadStatus>,
    private val episodesPlayheads: ImmutableList<MoviePlayhead>?,
    private val isUserEntitled: Boolean,
    private val setAction: (SeriesDetailsContract.SeriesDetailsAction) -> Unit
):(LazyListScope)->Unit{
    override fun invoke(lazyColumn: LazyListScope) {
        // A null list emits nothing, not even the top spacer, while an empty list still emits that
        // spacer.
        if (episodes != null) {
            lazyColumn.item {
                VerticalSpacer32dp()
            }
            lazyColumn.itemsIndexed(
                items =  episodes
            ){ index: Int, episode: Episode ->
                val episodeDownloadStatus = episodesDownloadStatus.firstOrNull { it.episodeId == episode.id }
                // Playheads are matched on playlistId, and the first match wins when ids repeat; a
                // null list or no match leaves the playhead null.
                val episodePlayhead =  episodesPlayheads?.firstOrNull { it.playlistId == episode.id }
                // packageId is read from the playhead matched by id; no match or a null list
                // gives an empty string.
                TabletEpisodeItem(
                    episode = episode,
                    packageId = episodePlayhead?.playlistId ?: "",
                    isFree = episode.isFree,
                    isUserEntitled = isUserEntitled,
                    setAction = setAction,
                    moviePlayhead = episodePlayhead,
                    downloadStatusModel = episodeDownloadStatus
                )
                // A spacer follows every row, the last one included.
                VerticalSpacer32dp()
            }
        }
    }

}
