/*
 * Adds the episode section to a lazy list. It adds one leading item, then one row per episode, and
 * each row is followed by a spacer. For each episode, the download status and playhead are looked
 * up by episode id in separate lists. The state, isUserEntitled and setAction are passed to each
 * PhoneEpisodeItem.
 */
package com.norrivan.presentation.details.series.components.episodes

import androidx.compose.foundation.lazy.LazyListScope

import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.details.series.SeriesDetailsContract
import com.norrivan.presentationcommon.components.VerticalSpacer32dp

import kotlinx.collections.immutable.ImmutableList

internal class PhoneEpisodesListContent(
    private val episodes: ImmutableList<Episode>?,
    private val episodesDownloadStatus: ImmutableList<SeriesDetailsContract.EpisodeDownloadStatus>,
    private val episodesPlayheads: ImmutableList<MoviePlayhead>?,
    private val isUserEntitled: Boolean,
    private val setAction: (SeriesDetailsContract.SeriesDetailsAction) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // If episodes is null, nothing is added, not even the leading item. An empty list adds
        // only the leading item.
        episodes?.let { episodesList ->
            scope.item(
                key = null,
                contentType = null,
                content = ComposableSingletonsPhoneEpisodesListKt.lambda_1
            )
            // Keys are null, so rows are identified by position. The contentType lambda reads the
            // episode and returns null, so no row gets a distinct content type.
            scope.items(
                count = episodesList.size,
                key = null,
                contentType = { index ->
                    episodesList[index]
                    null
                }
            ) { index ->
                val episode = episodesList[index]
                // find returns the first status whose episodeId matches. If no status matches, the
                // row gets null.
                val episodeDownloadStatus = episodesDownloadStatus.find { status -> status.episodeId == episode.id }
                // A null playheads list or no matching playlistId gives null. Because of the
                // match, a found playhead's playlistId equals episode.id.
                val playhead = episodesPlayheads?.find { it.playlistId == episode.id }
                // movieId is the matched playhead's playlistId. When no playhead matched, it is
                // the orEmpty fallback.
                PhoneEpisodeItem(
                    episode = episode,
                    movieId = playhead?.playlistId.orEmpty(),
                    isFree = episode.isFree,
                    isUserEntitled = isUserEntitled,
                    setAction = setAction,
                    playhead = playhead,
                    episodeDownloadStatus = episodeDownloadStatus
                )
                // The spacer follows every row, including the last one.
                VerticalSpacer32dp()
            }
        }
    }
}
