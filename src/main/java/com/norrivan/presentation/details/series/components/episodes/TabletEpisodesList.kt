/*
 * Shows a series' episodes in a fading, scrollable tablet list, plus a three-row placeholder list
 * with the same layout for use while data loads. TabletEpisodesList walks the episode list and,
 * for each episode, looks up its playhead and download status by playlist id, then hands them to
 * TabletEpisodeItem. Each item draws the poster with overlays, the metadata, the Watch and
 * Download buttons, and the description. All user input leaves through setAction as
 * SeriesDetailsAction values, so the caller owns every state change. Download state is read from
 * the passed-in EpisodeDownloadStatus values and is never changed here.
 */
package com.norrivan.presentation.details.series.components.episodes

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.SubcomposeAsyncImage

import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.R
import com.norrivan.presentation.components.RatingCard
import com.norrivan.presentation.components.mediaList.MediaItemDivider
import com.norrivan.presentation.details.components.IconTextButton
import com.norrivan.presentation.details.components.IconTextButtonSkeleton
import com.norrivan.presentation.details.movie.ProgressIconTextButton
import com.norrivan.presentation.details.series.SeriesDetailsContract.DownloadStatus
import com.norrivan.presentation.details.series.SeriesDetailsContract.EpisodeDownloadStatus
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction
import com.norrivan.presentationcommon.components.EpixSkeleton
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer4dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.MultipleEventsThrottle
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.downloadCompleted
import com.norrivan.presentationcommon.theme.episodeItemFreeTagTextColor
import com.norrivan.presentationcommon.theme.episodeItemImageDetails

import kotlinx.collections.immutable.ImmutableList

/**
 * Playheads and download statuses arrive as separate flat lists. They are joined to episodes by
 * playlist id once per visible row, which costs a linear search per row.
 */
@Composable
fun TabletEpisodesList(
    episodes: ImmutableList<Episode>?,
    episodesPlayheads: ImmutableList<MoviePlayhead>?,
    episodesDownloadStatus: ImmutableList<EpisodeDownloadStatus>,
    setAction: (SeriesDetailsAction) -> Unit,
    isUserEntitled: Boolean,
    isVisible: Boolean,
    modifier: Modifier = Modifier
) {
    // When isVisible turns false the list fades out and then leaves the composition, so its scroll
    // position is not kept.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The 32dp bottom padding keeps the last item's description clear of the screen edge.
        LazyColumn(modifier = modifier, contentPadding = PaddingValues(bottom = 32.dp)) {
            // A null episode list gives an empty LazyColumn rather than a skeleton. The caller
            // shows TabletEpisodesSkeleton separately.
            if (episodes != null) {
                // Rows are keyed by episode id, so each row's remembered state, such as its
                // throttle, follows its episode if the list reorders.
                items(
                    count = episodes.size,
                    key = { index ->
                        episodes[index].id
                    }
                ) { index ->
                    val episode = episodes[index]
                    // The playhead is matched on mediaID against the episode's playlistId. A
                    // missing match leaves it null, which hides both the progress bar and the
                    // download button.
                    val playhead =
                        episodesPlayheads?.find { playhead -> playhead.mediaID == episode.playlistId }

                    // The first status whose episode shares this playlistId is used. Null means no
                    // download record, and the item then shows the plain Download state.
                    val episodeDownloadStatus =
                        episodesDownloadStatus.find { it.episode.playlistId == episode.playlistId }

                    TabletEpisodeItem(
                        episode = episode,
                        episodePlaylistId = episode.playlistId,
                        isEpisodeFree = episode.isFree(),
                        hasEntitledUser = isUserEntitled,
                        setAction = setAction,
                        playhead = playhead,
                        episodeDownloadStatus = episodeDownloadStatus
                    )
                }
            }
        }
    }
}

/**
 * Placeholder list with a fixed item count, shown instead of TabletEpisodesList while episodes
 * load.
 */
@Composable
fun TabletEpisodesSkeleton(
    visible: Boolean,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Scrolling is disabled because the three placeholder rows are not real content.
        LazyColumn(modifier = modifier, userScrollEnabled = false) {
            items(count = 3) {
                TabletEpisodeItemSkeleton()
            }
        }
    }
}

/**
 * Mirrors the TabletEpisodeItem layout block by block, so swapping in real items does not shift
 * the screen.
 */
@Composable
private fun TabletEpisodeItemSkeleton(
    modifier: Modifier = Modifier
) {
    // Uses the same poster height resource as the real item, so the 4:3 placeholder has the same
    // width.
    Row(
        modifier = modifier.height(
            dimensionResource(R.dimen.episode_posterHeight)
        ),
        verticalAlignment = Alignment.Top
    ) {
        EpixSkeleton(
            modifier = Modifier
                .aspectRatio(4f / 3f)
        )
        HorizontalSpacer16dp()
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // These two bars stand in for the title and the rating/year/duration row.
            EpixSkeleton(
                modifier = Modifier
                    .width(220.dp)
                    .height(22.dp),
            )
            Spacer(modifier = Modifier.height(4.dp))
            EpixSkeleton(
                modifier = Modifier
                    .width(160.dp)
                    .height(18.dp)
            )
            VerticalSpacer16dp()
            MediaItemDivider()
            VerticalSpacer4dp()
            // The two equally weighted placeholders match the Watch and Download buttons.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconTextButtonSkeleton(modifier = Modifier.weight(1f))
                IconTextButtonSkeleton(modifier = Modifier.weight(1f))
            }
            VerticalSpacer4dp()
            MediaItemDivider()
            VerticalSpacer16dp()
            // A fixed 120dp block stands in for the description, whose real height depends on its
            // text.
            EpixSkeleton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
            )
        }
    }
}

/**
 * Builds one episode row. isEpisodeFree and episodePlaylistId come from the same episode, so every
 * click sends the same playlist id.
 */
@Composable
private fun TabletEpisodeItem(
    episode: Episode,
    episodePlaylistId: String,
    isEpisodeFree: Boolean,
    hasEntitledUser: Boolean,
    setAction: (SeriesDetailsAction) -> Unit,
    playhead: MoviePlayhead?,
    episodeDownloadStatus: EpisodeDownloadStatus?
) {
    // Remembered so one throttle instance outlives recompositions of this item. Only the Download
    // click goes through it.
    val throttle = remember { MultipleEventsThrottle.get(300L) }
    // The DOWNLOADED state alone picks the completed icon, the "downloaded" text and the completed
    // colour. Every other status, null included, gets the default look.
    val isEpisodeDownloaded =
        episodeDownloadStatus?.downloadStatus == DownloadStatus.DOWNLOADED
    val downloadIcon =
        if (isEpisodeDownloaded) R.drawable.ic_download_completed
        else R.drawable.ic_download
    val downloadText =
        if (isEpisodeDownloaded) stringResource(R.string.details_downloaded)
        else stringResource(R.string.details_download)

    val downloadIconColor = if (isEpisodeDownloaded) downloadCompleted else accent5

    Row(
        verticalAlignment = Alignment.Top
    ) {
        // The Box stacks the image, caption, progress bar and FREE tag. Later children draw on
        // top, so the progress bar covers the bottom edge of the caption.
        Box(
            modifier = Modifier
                .height(dimensionResource(R.dimen.episode_posterHeight))
                .aspectRatio(4f / 3f)
        ) {
            // Tapping the poster sends the same EpisodeClicked action as the Watch button. The
            // skeleton shows until the image loads.
            SubcomposeAsyncImage(
                model = episode.images.storyArt.image4By3.large,
                contentScale = ContentScale.Crop,
                contentDescription = episode.title,
                loading = { EpixSkeleton() },
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.default_rounded_corner_size)))
                    .clickable {
                        setAction(
                            SeriesDetailsAction.EpisodeClicked(
                                playlistId = episodePlaylistId
                            )
                        )
                    }
            )
            Text(
                "Season ${episode.seasonNumber}, Episode ${episode.number}",
                style = MaterialTheme.typography.caption
                    .copy(
                        color = accent5
                    ),
                modifier = Modifier
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.default_rounded_corner_size)))
                    .background(episodeItemImageDetails)
                    .padding(8.dp)
                    .align(Alignment.BottomStart)
            )
            // Example: position 900 and duration 30 give 900 / 60 = 15, then 15 * 100 / 30 = 50,
            // so the bar receives progress 0.5.
            playhead?.let {
                // Playhead position in minutes, as a percentage of the episode duration
                val playHeadWatchedPercentage = it.position / 60f * 100 / episode.duration
                // A playhead at position 0 gives exactly 0, and the bar is then skipped, so
                // unstarted episodes show no empty track.
                if (playHeadWatchedPercentage != 0f) {
                    LinearProgressIndicator(
                        progress = playHeadWatchedPercentage / 100,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth(),
                        color = accent1b,
                        trackColor = accent5
                    )
                }
            }
            // The FREE tag appears only to users without entitlement, since entitled users can
            // watch every episode anyway.
            if (episode.isFree() && !hasEntitledUser) {
                Text(
                    "FREE", style = MaterialTheme.typography.caption
                        .copy(
                            color = episodeItemFreeTagTextColor,
                            fontWeight = FontWeight.Medium
                        ),
                    modifier = Modifier
                        .clip(RoundedCornerShape(dimensionResource(R.dimen.default_rounded_corner_size)))
                        .background(accent1b)
                        .padding(8.dp)
                        .align(Alignment.TopEnd)
                )
            }
        }

        HorizontalSpacer16dp()
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is capped at two lines, with an ellipsis, so the metadata row stays at a
            // steady distance below it.
            Text(
                text = episode.title,
                color = accent5,
                style = MaterialTheme.typography.h5.copy(
                    fontWeight = FontWeight.Light,
                    lineHeight = 30.sp,
                    color = accent5
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            VerticalSpacer8dp()
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                RatingCard(rating = episode.rating)
                HorizontalSpacer16dp()
                Text(
                    text = episode.releaseYear.toString(),
                    style = MaterialTheme.typography.subtitle2
                        .copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Light,
                            lineHeight = 12.sp
                        ),
                    color = accent3,
                )
                HorizontalSpacer8dp()
                // A 1dp by 12dp bar draws the separator between the year and the duration.
                Box(
                    modifier = Modifier
                        .height(12.dp)
                        .width(1.dp)
                        .background(accent3)
                )
                HorizontalSpacer8dp()
                Text(
                    text = "${episode.duration} mins",
                    style = MaterialTheme.typography.subtitle2
                        .copy(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Light,
                            lineHeight = 12.sp
                        ),
                    color = accent3,
                )
            }
            VerticalSpacer16dp()
            MediaItemDivider()
            // The fixed 64dp height keeps the divider below in place whether or not the Download
            // button is shown.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The locked icon shows only for a paid episode and a user without entitlement.
                // The Watch click sends the same action either way.
                val watchButtonIcon =
                    if (isEpisodeFree || hasEntitledUser) R.drawable.ic_icon_watch_selected
                    else R.drawable.ic_locked

                IconTextButton(
                    icon = watchButtonIcon,
                    text = "Watch",
                    onClick = {
                        setAction(
                            SeriesDetailsAction.EpisodeClicked(
                                playlistId = episodePlaylistId
                            )
                        )
                    },
                    modifier = Modifier.weight(1f),
                    iconColor = accent1b
                )
                // Download is offered only to entitled users, and only when a matching playhead
                // exists and allows downloading. Without a playhead the Watch button has the row
                // to itself.
                if (hasEntitledUser && (playhead?.canDownload == true)) {
                    // The Crossfade switches between the in-progress button and the plain Download
                    // button each time the DOWNLOADING state starts or ends.
                    Crossfade(
                        targetState = (episodeDownloadStatus?.downloadStatus == DownloadStatus.DOWNLOADING),
                        modifier = Modifier.weight(1f)
                    ) {
                        if (it) {
                            // While downloading, a tap cancels instead of starting a download. It
                            // is not throttled.
                            ProgressIconTextButton(
                                text = stringResource(id = R.string.details_downloading),
                                onClick = {
                                    setAction(SeriesDetailsAction.CancelDownloadClicked(episode))
                                },
                                progress = episodeDownloadStatus?.downloadProgress ?: 0,
                                modifier = Modifier.fillMaxSize()
                            )
                        } else {
                            // Shows either Download or the completed look, depending on
                            // isEpisodeDownloaded. A tap always sends DownloadClicked, even for an
                            // episode that is already downloaded.
                            IconTextButton(
                                icon = downloadIcon,
                                text = downloadText,
                                onClick = {
                                    throttle.processEvent {
                                        // Rapid repeated taps go through the throttle, so they do
                                        // not queue several download requests.
                                        setAction(SeriesDetailsAction.DownloadClicked(episode))
                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                                iconColor = downloadIconColor
                            )
                        }
                    }
                }
            }
            MediaItemDivider()
            VerticalSpacer16dp()
            // The description has no line limit, so it sets how tall the row is.
            Text(
                text = episode.description,
                style = MaterialTheme.typography.subtitle2
                    .copy(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = 21.sp
                    ),
                color = accent2,
            )
        }
    }
}
