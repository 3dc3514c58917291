/*
 * Renders a horizontally scrolling row of paged media items for the progress display type, each
 * showing 16:9 artwork with a watch-progress bar and a title. ProgressCollection reads the paging
 * snapshot for the collection's title and shortname. It hides the row while the first refresh is
 * loading or when no items exist, and hands each item, with the playhead at the same index, to
 * ProgressCollectionItem. That composable derives a title and a fraction from the playhead and
 * wraps both click callbacks in Datadog click tracking. Whenever the item count changes, the
 * loaded playlist ids are reported back through onProgressCollectionItemsLoaded.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.ImageType
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.domain.model.MoviePlayhead
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.SeriesPlayhead
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.progressBarColor

import kotlinx.collections.immutable.ImmutableList

/**
 * Playheads are matched to items purely by position, so itemsPlayheads must follow the paging
 * order. An index past its end, or a null list, gives that item a null playhead and no progress
 * bar.
 */
@Composable
fun ProgressCollection(
    collectionShortName: String,
    collectionItems: LazyPagingItems<MediaContentItem>?,
    onItemClicked: (MediaContentCollectionItem, Int, String, String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, Int) -> Unit,
    onProgressCollectionItemsLoaded: (String, List<String>) -> Unit,
    shouldAddPadding: Boolean,
    imageType: ImageType,
    itemsPlayheads: ImmutableList<Playhead?>?,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier
) {

    // Both values come from the first loaded item, so they stay empty until a
    // MediaContentCollectionItem is at index 0 of the snapshot.
    val collectionTitle = (collectionItems?.itemSnapshotList?.items?.firstOrNull()
            as? MediaContentCollectionItem)?.collectionTitle ?: ""
    // This derived shortname is only what gets reported to onProgressCollectionItemsLoaded; the
    // collectionShortName parameter is what reaches the item callbacks and tracking attributes.
    val collectionShortname =
        (collectionItems?.itemSnapshotList?.items?.firstOrNull() as? MediaContentCollectionItem)?.collectionShortname
            ?: ""
    Box(
        modifier = modifier
    ) {
        AnimatedVisibility(
            visible = (collectionItems?.loadState?.refresh == LoadState.Loading),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
        }

        // With a null collectionItems both comparisons are null against a value, so the content is
        // visible but shows an empty title and row. A finished refresh with zero items stays
        // hidden.
        AnimatedVisibility(
            visible = (collectionItems?.loadState?.refresh != LoadState.Loading) && (collectionItems?.itemCount != 0),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Column {
                MainMediaCollectionTitle(collectionTitle)
                VerticalSpacer12dp()
                val collectionItemsPadding = PaddingValues(
                    start = dimensionResource(R.dimen.main_media_collection_start_padding),
                    end = dimensionResource(R.dimen.main_media_collection_end_padding)
                )
                LazyRow(
                    contentPadding = collectionItemsPadding
                ) {
                    if (collectionItems != null) {
                        // Item keys come from item.id and must be unique within the row, since
                        // LazyRow rejects duplicate keys. Any entry that is not a
                        // MediaContentCollectionItem renders nothing at its index.
                        items(
                            count = collectionItems.itemCount,
                            key = collectionItems.itemKey { item -> item.id },
                            contentType = collectionItems.itemContentType { item -> item }
                        ) { index ->
                            (collectionItems[index] as? MediaContentCollectionItem)?.let { item ->
                                Row {
                                    // getOrNull keeps a playhead list shorter than the item list
                                    // from throwing.
                                    val playhead = itemsPlayheads?.getOrNull(index)
                                    ProgressCollectionItem(
                                        collectionShortName = collectionShortName,
                                        item = item,
                                        index = index,
                                        playhead = playhead,
                                        onItemClicked = onItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        shouldAddPadding = shouldAddPadding,
                                        imageType = imageType,
                                        datadogClickActionName = datadogClickActionName,
                                        datadogLongClickActionName = datadogLongClickActionName
                                    )
                                    // The 8dp spacer follows every item, including the last one.
                                    HorizontalSpacer8dp()
                                }
                            }
                        }

                        item {
                            AnimatedVisibility(
                                visible = (collectionItems.loadState.append == LoadState.Loading),
                                enter = fadeIn(),
                                exit = fadeOut()
                            ) {
                            }
                        }
                    }
                }
            }
            // The effect sits inside the visible content, so it only runs while that content is
            // composed. Unloaded placeholders and items of other types are dropped from the
            // reported list by the mapNotNull.
            if (collectionItems != null) {
                // Reports the playlist ids of the loaded items whenever the item count changes
                LaunchedEffect(collectionItems.itemCount) {
                    onProgressCollectionItemsLoaded(
                        collectionShortname,
                        collectionItems.itemSnapshotList.mapNotNull {
                            (it as? MediaContentCollectionItem)?.playlistId
                        }
                    )
                }
            }
        }
    }
}

/**
 * Composes one card: artwork that takes the click and long click, an optional progress overlay,
 * and a title limited to two lines.
 */
@Composable
private fun ProgressCollectionItem(
    collectionShortName: String,
    item: MediaContentCollectionItem,
    index: Int,
    playhead: Playhead?,
    onItemClicked: (MediaContentCollectionItem, Int, String, String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, Int) -> Unit,
    shouldAddPadding: Boolean,
    imageType: ImageType,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier
) {
    // A series playhead with a non-empty resumeTitle replaces the item title. An empty
    // resumeTitle, a movie playhead or no playhead falls back to item.title.
    val title = if (playhead is SeriesPlayhead) {
        playhead.resumeTitle.ifEmpty {
            item.title
        }
    } else item.title

    // The fraction is the position over the relevant duration, so position 300 of duration 1200
    // gives 0.25. For series the divisor is the next episode's duration, not the item's. A zero
    // duration returns 0f instead of dividing.
    val progress = when (playhead) {
        is MoviePlayhead -> {
            if (playhead.duration == 0) 0f
            else {
                playhead.position.toFloat() / playhead.duration
            }
        }

        is SeriesPlayhead -> {
            if (playhead.nextEpisodeDetails.duration == 0) 0f
            else {
                playhead.position.toFloat() / playhead.nextEpisodeDetails.duration
            }
        }

        else -> 0f
    }

    // One attribute map is shared by both tracked actions, so click and long-click events carry
    // identical item details.
    val datadogContext = mapOf(
        "item_details" to mapOf(
            "title" to item.title,
            "type" to item.type,
            "id" to item.id,
            "index" to index,
            "collection_short_name" to collectionShortName,
            "collection_display_type" to DisplayType.PROGRESS.value
        )
    )
    // trackClick returns a callback that records the named Datadog action with these attributes
    // and then runs the block.
    val onClickWithDatadog = trackClick(
        targetName = datadogClickActionName,
        attributes = datadogContext
    ) {
        // The display type reported is always PROGRESS, whatever collection this row belongs to.
        onItemClicked(item, index, collectionShortName, DisplayType.PROGRESS.value)
    }
    val onLongClickWithDatadog = trackClick(
        targetName = datadogLongClickActionName,
        attributes = datadogContext
    ) {
        onItemLongClicked(item, index)
    }
    // The when is exhaustive over ImageType, so a new enum value will not compile until it is
    // mapped here. Every branch picks the medium 16:9 variant.
    val imageUrl = when (imageType) {
        ImageType.HERO -> item.images.hero.image16By9.medium
        ImageType.STORY_ART -> item.images.storyArt.image16By9.medium
        ImageType.POSTER -> item.images.poster.image16By9.medium
    }

    Column(
        modifier = modifier
    ) {
        Box {
            // Only the image is clickable; the title text below it does not respond to taps.
            MediaImage(
                url = imageUrl,
                width = dimensionResource(R.dimen.main_media_universal_collection_item_width),
                modifier = Modifier
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.default_rounded_corner_size)))
                    .combinedClickable(
                        onClick = onClickWithDatadog,
                        onLongClick = onLongClickWithDatadog
                    ),
                aspectRatio = 16f / 9f
            )
            // With a zero progress, from a null playhead or a zero duration, neither the gradient
            // nor the bar is drawn and the artwork appears plain.
            if (progress > 0f) {
                // The gradient runs from transparent at the top to fully opaque background3 at the
                // bottom, darkening the area behind the bar.
                val brush = Brush.verticalGradient(
                    0.0f to background3.copy(alpha = 0.0f),
                    0.7f to background3.copy(alpha = 0.2f),
                    1.0f to background3,
                )
                // matchParentSize sizes the overlay to the image without changing the Box's own
                // size. It is clipped to the same corner radius as the artwork.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clip(
                            RoundedCornerShape(
                                dimensionResource(
                                    R.dimen.default_rounded_corner_size
                                )
                            )
                        )
                        .background(
                            brush = brush
                        )
                )

                // A zero gapSize and an empty stop indicator turn the Material3 bar into a plain
                // two-colour strip. It spans the item width inset by 8dp on each side and sits 4dp
                // above the bottom edge.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .width(dimensionResource(R.dimen.main_media_universal_collection_item_width))
                        .padding(start = 8.dp, end = 8.dp, bottom = 4.dp)
                        .clip(
                            RoundedCornerShape(
                                dimensionResource(
                                    R.dimen.default_rounded_corner_size
                                )
                            )
                        ),
                    color = accent1b,
                    trackColor = progressBarColor,
                    strokeCap = StrokeCap.Butt,
                    gapSize = 0.dp,
                    drawStopIndicator = {}
                )
            }

        }

        VerticalSpacer8dp()
        // The fixed title height keeps every card the same height, so one-line and two-line titles
        // stay aligned across the row.
        Text(
            text = title,
            modifier = Modifier
                .size(
                    width = dimensionResource(R.dimen.main_media_universal_collection_item_width),
                    height = dimensionResource(R.dimen.main_media_collection_item_title_height)
                )
                .padding(
                    horizontal = dimensionResource(R.dimen.main_media_collection_item_padding_horizontal)
                ),
            color = MaterialTheme.colorScheme.onPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Light)
        )
        // The extra 32dp only appears when the caller asks for bottom padding below each item.
        if (shouldAddPadding) {
            VerticalSpacer32dp()
        }
    }
}
