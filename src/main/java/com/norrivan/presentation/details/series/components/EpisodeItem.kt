/*
 * Draws one episode card for a series details screen, plus a placeholder list shown while episodes
 * load. EpisodeItem takes an Episode, an optional playhead and an optional download status, and
 * builds the card from them. Taps are wrapped in Datadog click tracking. Most are then sent on as
 * SeriesDetailsAction values through setAction, while the card tap calls onCardClicked. The caller
 * owns whether the card is expanded and passes it in as isExpanded. EpisodesSkeleton stacks four
 * EpisodeItemSkeleton rows that copy the card's padding, thumbnail width and 4:3 ratio, with
 * spacing that depends on isPhone.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.series.Episode
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.EpisodeTabTrackAction
import com.norrivan.presentation.details.common.DownloadStatus
import com.norrivan.presentation.details.components.ProgressIconButton
import com.norrivan.presentation.details.series.SeriesDetailsContract.EpisodeDownloadStatus
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction.EpisodeClicked
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction.EpisodeDownloadClicked
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction.PauseDownload
import com.norrivan.presentation.details.series.SeriesDetailsContract.SeriesDetailsAction.ResumeDownload
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.episodeItemFreeTagBackground
import com.norrivan.presentationcommon.theme.episodeItemFreeTagTextColor
import com.norrivan.presentationcommon.theme.skeletonBackgroundColor

/**
 * Holds no state of its own: expansion, playhead and download status all come from the caller.
 * isUserUsingWifi is a function rather than a Boolean, so connectivity is read when the download
 * button is tapped, not when the card is composed. When episodePlayhead is null, the card shows no
 * progress bar and no download control, only a 54dp spacer in the trailing slot.
 */
@Composable
fun EpisodeItem(
    episode: Episode,
    shouldShowFreeTag: Boolean,
    isExpanded: Boolean,
    setAction: (SeriesDetailsAction) -> Unit,
    onCardClicked: () -> Unit,
    episodePlayhead: MoviePlayhead?,
    isUserUsingWifi: () -> Boolean,
    episodeDownloadStatus: EpisodeDownloadStatus?,
    modifier: Modifier = Modifier
) {

    // The chosen icon only appears in the fallback branch of the download slot, which covers null,
    // DOWNLOADED and any state other than DOWNLOADING, PAUSED and INITIALIZING. So a null status
    // also gets the plain download icon.
    val iconRes = if(episodeDownloadStatus?.downloadStatus==DownloadStatus.DOWNLOADED)
        R.drawable.ic_download_completed
    else
        R.drawable.ic_download
    // Keyed on setAction, the status and the episode, so the lambda is rebuilt whenever the status
    // changes. Without episodeDownloadStatus as a key, the remembered lambda would keep its first
    // status, and a PAUSED download could be sent PauseDownload again. INITIALIZING and every
    // other state fall into the empty branch, so tapping the progress button does nothing then.
    val onDownloadIconClick: () -> Unit = remember(setAction, episodeDownloadStatus, episode) {
        {
            // DOWNLOADING maps to PauseDownload(episode.movieId) and PAUSED maps to
            // ResumeDownload. Both use movieId, while the watch and card actions use episode.id.
            when(episodeDownloadStatus?.downloadStatus){
                DownloadStatus.DOWNLOADING -> setAction(PauseDownload(episode.movieId))
                DownloadStatus.PAUSED -> setAction(ResumeDownload(episode.movieId))
                else -> {}
            }
        }
    }

    // Shared by the thumbnail and the play icon. The attributes include duration and
    // playhead_position, and the position is null when there is no playhead. The tap becomes
    // EpisodeClicked(episode.id).
    val onWatchClick = trackClick(
        targetName = EpisodeTabTrackAction.WATCH.value,
        attributes = mapOf(
            "item_details" to mapOf(
                "playlist_id" to episode.id,
                "is_free" to episode.isFree,
                "season" to episode.seasonNumber,
                "episode" to episode.number,
                "duration" to episode.duration,
                "playhead_position" to episodePlayhead?.position
            )
        ),
        onClick = { setAction(EpisodeClicked(episode.id)) }
    )

    // Reports the same item details as the watch tap, minus duration and playhead, and calls the
    // caller's onCardClicked instead of dispatching an action.
    val onCardClick = trackClick(
        targetName = EpisodeTabTrackAction.EPISODE_CARD.value,
        attributes = mapOf(
            "item_details" to mapOf(
                "playlist_id" to episode.id,
                "is_free" to episode.isFree,
                "season" to episode.seasonNumber,
                "episode" to episode.number
            )
        ),
        onClick = onCardClicked
    )

    // isUserUsingWifi() runs inside the click handler, so EpisodeDownloadClicked carries the
    // connectivity at the moment of the tap.
    val onDownloadClick = trackClick(
        targetName = EpisodeTabTrackAction.DOWNLOAD.value,
        attributes = mapOf(
            "item_details" to mapOf(
                "playlist_id" to episode.id,
                "is_free" to episode.isFree,
                "season" to episode.seasonNumber,
                "episode" to episode.number
            )
        ),
        onClick = { setAction(EpisodeDownloadClicked(episode, isUserUsingWifi()))}
    )

    // The whole card is clickable. Children with their own click modifiers (thumbnail, play icon,
    // download button, trailing spacer) take the taps that land on them, so only taps elsewhere
    // reach onCardClick.
    Column(
        modifier = modifier
            .padding(horizontal = dimensionResource(id = R.dimen.episode_item_horizontal_padding))
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(background2)
            .clickable(onClick = onCardClick)
    ) {
        // IntrinsicSize.Min limits the row to its tallest child's minimum height. That gives
        // fillMaxHeight in the download slot a bounded height to fill.
        Row(
            modifier = Modifier
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The width comes from a dimension resource, and aspectRatio then sets the height from
            // the width left after padding. Children are drawn in order: image, scrim and bar,
            // play icon, free tag. Each later one sits on top.
            Box(
                modifier = Modifier
                    .width(dimensionResource(id = R.dimen.episode_item_image_width))
                    .padding(8.dp)
                    .padding(end = dimensionResource(id = R.dimen.episode_image_end_padding))
                    .aspectRatio(4f / 3f),
                contentAlignment = Alignment.TopStart
            ) {
                SubcomposeAsyncImage(
                    model = episode.images.storyArt.image4By3.large,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))
                        .throttledClickable ( onClick = onWatchClick )
                )

                // position is divided by 60 and duration is shown as minutes, so this treats
                // position as seconds. Example: position 900, duration 30 gives 900/60 = 15, then
                // 15*100/30 = 50%. A zero duration yields 0f and avoids a division by zero. The
                // result is not clamped here.
                episodePlayhead?.let {
                    // Share of the episode already watched, in percent
                    val episodePlayPercent = if(episode.duration!=0){
                        (it.position.div(60f)*100/episode.duration)
                    }else{
                        0f
                    }

                    // A zero percentage draws neither the scrim nor the bar, so a playhead at
                    // position 0 looks the same as no playhead.
                    if(episodePlayPercent != 0f){
                        // A 31dp gradient along the thumbnail's bottom edge, fading from
                        // transparent to solid background3. Its bottom corners are rounded to 8dp
                        // to match the image clip, and the progress bar is drawn over it.
                        Spacer(modifier = Modifier
                            .fillMaxWidth()
                            .height(31.dp)
                            .background(
                                brush = Brush.verticalGradient(
                                    colorStops = arrayOf(
                                        0.0f to background3.copy(alpha = 0f),
                                        0.7f to background3.copy(alpha = 0.5f),
                                        0.8f to background3.copy(alpha = 0.7f),
                                        0.9f to background3.copy(alpha = 0.9f),
                                        1.0f to background3,
                                    )
                                ),
                                shape = RoundedCornerShape(
                                    topStart = 0.dp,
                                    topEnd = 0.dp,
                                    bottomEnd = 8.dp,
                                    bottomStart = 8.dp
                                )
                            )
                            .align(Alignment.BottomCenter)
                        )

                        // The percentage is divided by 100 to give the 0..1 fraction the indicator
                        // expects. For example, 50% becomes 0.5.
                        LinearProgressIndicator(
                            progress = {episodePlayPercent/100},
                            modifier = Modifier
                                .padding(8.dp)
                                .align(Alignment.BottomStart)
                                .fillMaxWidth()
                                .clip(
                                    RoundedCornerShape(
                                        dimensionResource(
                                            id = R.dimen.default_rounded_corner_size
                                        )
                                    )
                                ),
                            color = accent1b,
                            trackColor = accent5,
                            strokeCap = StrokeCap.Butt,
                            gapSize = 0.dp,
                            drawStopIndicator = {}
                        )
                    }
                }

                // Centered over the thumbnail, and it starts the same tracked watch action as the
                // image, without a ripple.
                AsyncImage(
                    model = R.drawable.episode_play_icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(dimensionResource(id = R.dimen.episode_play_icon_size))
                        .align(Alignment.Center)
                        .throttledClickable(showRipple = false, onClick = onWatchClick)
                )

                // Drawn last in the Box so the tag sits above the image, scrim and play icon in
                // the top-end corner.
                if(shouldShowFreeTag){
                    Text(
                        text = stringResource(R.string.free_episode_text),
                        modifier = Modifier
                            .padding(
                                top = dimensionResource(R.dimen.episode_item_free_tag_padding),
                                end = dimensionResource(id = R.dimen.episode_item_free_tag_padding)
                            )
                            .clip(RoundedCornerShape(12.dp))
                            .background(episodeItemFreeTagBackground)
                            .padding(vertical = 2.dp, horizontal = 8.dp)
                            .align(Alignment.TopEnd),
                        color = episodeItemFreeTagTextColor,
                        fontSize = 10.sp,
                        lineHeight = 10.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        letterSpacing = 0.5.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // weight(1f) gives the text column all the width left between the fixed-width
            // thumbnail and the trailing slot.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center
            ) {
                // Number and title are joined as "3. Pilot" for number 3 and title Pilot. The font
                // size and line height come from dimension resources, converted from their dp
                // value to sp.
                Text(
                    text = "${episode.number}. ${episode.title}",
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = dimensionResource(id = R.dimen.episode_item_title_text_size).value.sp,
                        lineHeight = dimensionResource(id = R.dimen.episode_item_title_line_height).value.sp
                    ),
                    modifier = Modifier.padding(
                        vertical = dimensionResource(id = R.dimen.episode_title_vertical_padding)
                    ),
                    color = accent2
                )
                // duration is shown as stored, with a " min" suffix. For example, 42 renders as
                // "42 min".
                Text(
                    text = "${episode.duration} min",
                    modifier = Modifier.padding(bottom = 8.dp),
                    fontSize = 10.sp,
                    lineHeight = 13.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = clanOt,
                    color = accent5
                )
            }

            // The trailing slot depends on both a playhead and its canDownload flag. When either
            // is missing, the same 54dp spacer takes its place, sized like the 54dp download
            // circle. The spacer opens the card on tap, so the title column keeps roughly the same
            // width across rows.
            episodePlayhead?.let { playhead ->
                if(playhead.canDownload){
                    Box(
                        modifier = Modifier
                            .padding(
                                horizontal = dimensionResource(
                                    id = R.dimen.download_icon_horizontal_padding
                                )
                            )
                            .fillMaxHeight()
                            .noRippleEffectClickable {},
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Any of the three in-progress states shows ProgressIconButton with the
                        // current progress. Its taps go to onDownloadIconClick, not to the tracked
                        // download click, so pause and resume are not reported through trackClick.
                        if(episodeDownloadStatus?.downloadStatus==DownloadStatus.DOWNLOADING || episodeDownloadStatus?.downloadStatus==DownloadStatus.PAUSED || episodeDownloadStatus?.downloadStatus==DownloadStatus.INITIALIZING){
                            ProgressIconButton(
                                downloadState = episodeDownloadStatus.downloadStatus,
                                progress = episodeDownloadStatus.downloadProgress,
                                onClick = onDownloadIconClick,
                                modifier = Modifier.align(Alignment.Center)
                            )
                        }else{
                            // For every other state the slot is a 54dp circular tap target holding
                            // a 24dp icon. Tapping it always sends EpisodeDownloadClicked, also
                            // when the status is DOWNLOADED.
                            Box(
                                modifier = Modifier
                                    .clip(CircleShape)
                                    .size(54.dp)
                                    .clickable(
                                        onClick = onDownloadClick
                                    )
                                    .align(Alignment.Center),
                                contentAlignment = Alignment.TopStart
                            ){
                                AsyncImage(
                                    model = iconRes,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(24.dp)
                                        .align(Alignment.Center)
                                )
                            }
                        }
                    }
                } else {
                    // Taken when a playhead exists but canDownload is false. It matches the
                    // null-playhead fallback below.
                    Spacer(modifier = Modifier.width(54.dp).throttledClickable(showRipple = false, onClick = onCardClick))
                }
            } ?: Spacer(modifier = Modifier.width(54.dp).throttledClickable(showRipple = false, onClick = onCardClick))
        }

        // Grows the card to show the description and the rating and year row, animating as
        // isExpanded changes. The caller decides when that flag flips.
        AnimatedVisibility(isExpanded) {
            Column {
                VerticalSpacer16dp()

                // Uses the title's size and line height with a light weight. The 8dp horizontal
                // padding lines the text up with the thumbnail's 8dp inset.
                Text(
                    text = episode.description,
                    style = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = dimensionResource(id = R.dimen.episode_item_title_text_size).value.sp,
                        fontWeight = FontWeight.Light,
                        lineHeight = dimensionResource(id = R.dimen.episode_item_title_line_height).value.sp
                    ),
                    color = accent5,
                    modifier = Modifier.padding(horizontal = 8.dp)
                )

                VerticalSpacer16dp()

                // The bottom padding of 14dp also serves as the card's bottom margin when
                // expanded.
                Row(
                    modifier = Modifier
                        .padding(start = 8.dp, bottom = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The rating is drawn as a small badge. The background is applied before the
                    // padding, so the rounded fill includes the 4dp/6dp inner spacing.
                    Text(
                        text = episode.rating,
                        fontSize = 12.sp,
                        lineHeight = 12.sp,
                        fontWeight = FontWeight.Medium,
                        color = accent3,
                        modifier = Modifier
                            .background(
                                color = background1,
                                shape = RoundedCornerShape(
                                    dimensionResource(
                                        id = R.dimen.default_rounded_corner_size
                                    )
                                )
                            )
                            .padding(
                                vertical = 4.dp,
                                horizontal = 6.dp
                            )
                    )

                    HorizontalSpacer8dp()

                    // releaseYear is turned into text with toString, so the year shows in plain
                    // digits with no formatting.
                    Text(
                        text = episode.releaseYear.toString(),
                        color = accent3,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

/**
 * Loading placeholder for the episode list. Its modifier goes only to the outer Column, and
 * isPhone is passed down to every row.
 */
@Composable
fun EpisodesSkeleton(
    isPhone: Boolean,
    modifier: Modifier = Modifier,
){
    AnimatedVisibility(
        visible = true,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Column(
            modifier = modifier
        ) {
            VerticalSpacer24dp()
            // Always four placeholder rows. Phones get 16dp after each row and larger layouts
            // 24dp, so a phone list is 24 + 4 * (row + 16) dp tall.
            repeat(4){
                Column {
                    EpisodeItemSkeleton(isPhone = isPhone)
                    if(isPhone) {
                        VerticalSpacer16dp()
                    } else {
                        VerticalSpacer24dp()
                    }
                }
            }
        }
    }
}

/**
 * Copies EpisodeItem's outer shape: the same horizontal padding resource, 8dp rounded clip,
 * thumbnail width resource and 4:3 ratio. Swapping between the two keeps a similar footprint.
 */
@Composable
private fun EpisodeItemSkeleton(
    isPhone: Boolean,
    modifier: Modifier = Modifier,
){
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = dimensionResource(
                    id = R.dimen.episode_item_horizontal_padding
                )
            ).clip(RoundedCornerShape(8.dp))
            .background(skeletonBackgroundColor),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The thumbnail block takes its width from the same resource as the real image.
        // aspectRatio then sets its height from the width left after padding.
        EpixSkeleton(
            modifier = Modifier
                .width(dimensionResource(id = R.dimen.episode_item_image_width))
                .padding(8.dp)
                .padding(dimensionResource(id = R.dimen.episode_image_end_padding))
                .aspectRatio(4f / 3f)
        )
        Column(
            modifier = Modifier
        ) {
            // A 180 by 16dp bar standing in for the episode title.
            EpixSkeleton(
                modifier = Modifier
                    .height(16.dp)
                    .width(180.dp)
            )
            // The gap between the two bars follows the list's spacing rule: 8dp on phones, 16dp
            // otherwise.
            if(isPhone) {
                VerticalSpacer8dp()
            }else{
                VerticalSpacer16dp()
            }
            // A 100 by 10dp bar standing in for the duration line under the title.
            EpixSkeleton(
                modifier = Modifier
                    .height(10.dp)
                    .width(100.dp)
            )
        }
    }
}
