/*
 * Draws one episode row of a lazy list from its index: it looks up the episode, finds its download
 * status and playhead in the screen state, then shows an EpisodeItem followed by a 16dp spacer.
 * Card clicks and collapse events go to setAction as SeriesDetailsAction values.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsState
import com.norrivan.presentationcommon.components.VerticalSpacer16dp

internal class EpisodeListItem(
    private val items: List<Episode>,
    private val state: SeriesDetailsState,
    private val setAction: (SeriesDetailsAction)->Unit,
    private val isUserUsingWifi: () -> Boolean
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Download status matches on movieId but the playhead matches on id; the first match wins,
        // and null means none.
        val downloadStatus = state.episodesDownloadStatus.firstOrNull {
            it.episodeMovieId == item.movieId
        }

        val episodePlayhead = state.episodesPlayheads.firstOrNull {
            it.playlistId == item.id
        }
        Column {
            // An index past the end of episodesExpandState counts as not collapsed; the resume
            // button shows only for free episodes without an entitled user.
            EpisodeItem(
                episode = item,
                isResumeButtonVisible = item.isFree() && !state.hasEntitledUser,
                isCollapsed = state.episodesExpandState.getOrNull(index) ?: false,
                collapseEpisode = setAction,
                onCardClicked = {
                    setAction(
                        SeriesDetailsAction.EpisodeCardClicked(index)
                    )
                },
                episodePlayhead = episodePlayhead,
                isUserUsingWifi = isUserUsingWifi,
                episodeDownloadStatus = downloadStatus
            )
            VerticalSpacer16dp()
        }
    }
}
