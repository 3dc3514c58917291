/*
 * Renders a home-screen row of in-progress titles from paged HomeItems, pairing each item by
 * position with a Playhead to show a resume title and a progress bar. ProgressCollection reads the
 * row title and short name from the first loaded item. It shows content once the refresh load is
 * not running and the paged list is null or non-empty, and it draws each HomeCollectionItem
 * through ProgressItem. Whenever the item count changes, it reports the loaded playlist ids
 * upward. ProgressItem derives the title, the progress fraction and the image URL, wires tracked
 * tap and long-press handlers, and draws the image with an optional gradient and progress bar.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.HomeCollectionItem
import com.norrivan.domain.model.HomeItem
import com.norrivan.domain.model.ImageType
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.SeriesPlayhead
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.core.datadogTracking.HomeTrackAction
import com.norrivan.presentation.home.components.CollectionTitle
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.progressBarColor

import kotlinx.collections.immutable.ImmutableList

/**
 * Playheads are matched to items by position only, so list[i] must belong to the item at index i.
 * Two short names are in play: collectionShortName is passed to click callbacks, while the first
 * item's shortName goes to onProgressCollectionItemsLoaded.
 */
@Composable
internal fun ProgressCollection(
    collectionShortName: String,
    items: LazyPagingItems<HomeItem>?,
    onHomeItemClicked: (HomeCollectionItem, Int, String) -> Unit,
    onHomeItemLongClicked: (item: HomeCollectionItem) -> Unit,
    onProgressCollectionItemsLoaded: (shortName: String, playListIds: List<String>) -> Unit,
    shouldAddPadding: Boolean,
    imageType: ImageType,
    list: ImmutableList<Playhead>?,
    modifier: Modifier = Modifier,
) {
    // Only the first snapshot entry is checked, so if it is a placeholder or a different HomeItem
    // type, title and shortName fall back to empty strings even when later items are valid.
    val collection = items?.itemSnapshotList?.items?.firstOrNull() as? HomeCollectionItem
    val title = collection?.collectionTitle ?: ""
    val shortName = collection?.collectionShortname ?: ""

    Box(modifier = modifier) {
        // With items null this is false and the main content below still shows, giving a title
        // over an empty row.
        val isLoading = items?.loadState?.refresh == LoadState.Loading
        // Loading state
        AnimatedVisibility(
            visible = isLoading,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
        }

        // Main content
        AnimatedVisibility(
            visible = !isLoading && (items == null || items.itemCount != 0),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                CollectionTitle(title)

                VerticalSpacer12dp()

                // Start and end padding come from dimension resources, so the first and last cards
                // are inset while scrolled cards can still reach the screen edges.
                LazyRow(
                    contentPadding = PaddingValues(
                        start = dimensionResource(id = R.dimen.home_collection_start_padding),
                        end = dimensionResource(id = R.dimen.home_collection_end_padding),
                    ),
                ) {
                    // Keys come from each item's id and must be unique within the row, because
                    // LazyRow does not accept duplicate keys.
                    if (items != null) {
                        items(
                            count = items.itemCount,
                            key = items.itemKey { it.id },
                            contentType = items.itemContentType { it },
                        ) { index ->
                            val item = items[index] as? HomeCollectionItem
                            // Reading items[index] also tells paging which position is on screen,
                            // which drives further page loads; null placeholders and other
                            // HomeItem types render nothing here.
                            item?.let {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // getOrNull keeps a short playhead list from failing: with
                                    // five playheads, index 5 gets null, so that card shows the
                                    // item title and no bar.
                                    ProgressItem(
                                        collectionShortName = collectionShortName,
                                        item = item,
                                        index = index,
                                        playhead = list?.getOrNull(index),
                                        onHomeItemClicked = onHomeItemClicked,
                                        onHomeItemLongClicked = onHomeItemLongClicked,
                                        shouldAddPadding = shouldAddPadding,
                                        imageType = imageType,
                                    )
                                    HorizontalSpacer8dp()
                                }
                            }
                        }
                        // A single trailing slot after all cards holds the append-loading area, so
                        // it always sits at the end of the row.
                        item {
                            // Loading state
                            AnimatedVisibility(
                                visible = items.loadState.append == LoadState.Loading,
                                enter = fadeIn(),
                                exit = fadeOut(),
                            ) {
                            }
                        }
                    }
                }
            }

            if (items != null) {
                // Keyed on itemCount, the effect restarts when a page arrives, for example going
                // from 10 to 20, and reports the whole snapshot again rather than only the new
                // ids.
                LaunchedEffect(items.itemCount) {
                    // Placeholders and items that are not a HomeCollectionItem are skipped. The ids
                    // are reported under shortName, which comes from the first item rather than
                    // from collectionShortName.
                    val playListIds = items.itemSnapshotList.mapNotNull { (it as? HomeCollectionItem)?.playListId }
                    onProgressCollectionItemsLoaded(shortName, playListIds)
                }
            }
        }
    }
}

/**
 * Draws one card whose title and progress depend on the runtime type of playhead; a null or
 * unrecognised playhead yields the item title and no progress bar.
 */
@Composable
private fun ProgressItem(
    collectionShortName: String,
    item: HomeCollectionItem,
    index: Int,
    playhead: Playhead?,
    onHomeItemClicked: (HomeCollectionItem, Int, String) -> Unit,
    onHomeItemLongClicked: (item: HomeCollectionItem) -> Unit,
    shouldAddPadding: Boolean,
    imageType: ImageType,
    modifier: Modifier = Modifier,
) {
    // A series playhead with an empty resumeTitle falls back to item.title, as a movie playhead
    // always does.
    val title =
        if (playhead is SeriesPlayhead && playhead.resumeTitle.isNotEmpty()) {
            playhead.resumeTitle
        } else {
            item.title
        }
    // Position is converted to Float before dividing, so integer division cannot truncate the
    // result: position 1200 with duration 4800 gives 0.25. Series progress is measured against the
    // next episode's duration.
    val progress = when (playhead) {
        is MoviePlayhead -> {
            playhead.position.toFloat() / playhead.duration
        }

        is SeriesPlayhead -> {
            playhead.position.toFloat() / playhead.nextEpisodeDetails.duration
        }

        else -> {
            0f
        }
    }
    // trackClick wraps each callback under its own action name, so taps and long presses are
    // recorded as separate actions; only the tap passes index and collectionShortName on.
    val clickAction = trackClick(HomeTrackAction.PROGRESS_ITEM.value) {
        onHomeItemClicked(item, index, collectionShortName)
    }
    val hardPressAction = trackClick(HomeTrackAction.HARD_PRESS.value) {
        onHomeItemLongClicked(item)
    }

    // HERO reads the 16by6 image while the other types read 16by9, yet MediaImage below always
    // uses a 16:9 aspect ratio; adding an ImageType value needs a branch here, since this when is
    // used as a value.
    val imgUrl = when (imageType) {
        ImageType.HERO -> item.images.hero.image16By6.medium
        ImageType.POSTER -> item.images.poster.image16By9.medium
        ImageType.STORY_ART -> item.images.storyArt.image16By9.medium
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier,
        ) {
            // Only the image is clickable, so taps on the title text below do nothing.
            MediaImage(
                url = imgUrl,
                width = dimensionResource(id = R.dimen.home_horizontal_collection_item_width),
                modifier = Modifier.combinedClickable(
                    onClick = clickAction,
                    onLongClick = hardPressAction,
                ),
                aspectRatio = 16f / 9f,
            )
            // The overlay exists only for positive progress; matchParentSize sizes the gradient to
            // the image without changing the Box size.
            if (progress > 0f) {
                // The gradient is transparent at the top, reaches 20% opacity at 70% of the height
                // and is fully opaque at the bottom, giving the bar a dark band to sit on.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clip(
                            RoundedCornerShape(
                                dimensionResource(id = R.dimen.default_rounded_corner_size),
                            ),
                        )
                        .background(
                            brush = Brush.verticalGradient(
                                colorStops = arrayOf(
                                    0.0f to background3.copy(alpha = 0.0f),
                                    0.7f to background3.copy(alpha = 0.20f),
                                    1f to background3,
                                ),
                            ),
                        ),
                )
                // The bar takes the card width, and its 8dp side padding makes the visible track
                // 16dp narrower than the image; it is aligned to the bottom start of the image.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .width(dimensionResource(id = R.dimen.home_horizontal_collection_item_width))
                        .padding(start = 8.dp, end = 8.dp, bottom = 4.dp)
                        .clip(
                            RoundedCornerShape(
                                dimensionResource(id = R.dimen.default_rounded_corner_size),
                            ),
                        ),
                    color = accent1b,
                    trackColor = progressBarColor,
                )
            }
        }

        VerticalSpacer8dp()
        // A fixed width and height make one-line and two-line titles take the same space, which
        // keeps the cards aligned; longer text is cut to two lines with an ellipsis.
        Text(
            text = title,
            modifier = Modifier
                .size(
                    width = dimensionResource(id = R.dimen.home_horizontal_collection_item_width),
                    height = dimensionResource(id = R.dimen.home_collection_item_title_height),
                )
                .padding(
                    horizontal = dimensionResource(id = R.dimen.home_collection_item_padding_horizontal),
                ),
            color = MaterialTheme.colors.onPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.caption,
        )
        // When requested, 32dp of extra space goes below each card's title.
        if (shouldAddPadding) {
            VerticalSpacer32dp()
        }
    }
}
