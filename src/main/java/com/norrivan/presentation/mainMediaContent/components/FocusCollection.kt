/*
 * Shows a paged "focus" collection as a horizontally scrolling row of 2:3 images, fading between a
 * loading state and the loaded row. FocusCollection takes the title from the first loaded item and
 * shows the row only once the refresh has finished and there is at least one item. It passes each
 * MediaContentCollectionItem to FocusCollectionItem. That function picks an image by ImageType and
 * wraps both click callbacks in Datadog click tracking that share one attribute map.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.ImageType
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp

/**
 * If collectionItems is null, the first AnimatedVisibility stays hidden and the second becomes
 * visible, because null compares unequal to both Loading and 0; the result is an empty title over
 * an empty row.
 */
@Composable
fun FocusCollection(
    collectionShortName: String,
    imageType: ImageType,
    collectionItems: LazyPagingItems<MediaContentItem>?,
    onItemClicked: (mediaContent: MediaContentCollectionItem, index: Int, collectionShortName: String, collectionDisplayType: String) -> Unit,
    onItemLongClicked: (mediaContent: MediaContentCollectionItem, index: Int) -> Unit,
    shouldAddPadding: Boolean,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier
) {
    // Uses only loaded items from the snapshot, so before the first page arrives, or when the
    // first item is another MediaContentItem subtype, the title falls back to an empty string.
    val collectionTitle = collectionItems?.itemSnapshotList?.items?.firstOrNull()?.let {
        (it as? MediaContentCollectionItem)?.collectionTitle
    } ?: ""
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Visible only while the refresh load is in progress; its content block is empty, so
        // during that time nothing is drawn here.
        AnimatedVisibility(
            visible = collectionItems?.loadState?.refresh == LoadState.Loading,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            
        }

        // Both conditions are needed: a refresh that finishes with zero items hides the title and
        // the row entirely, instead of showing a bare header.
        AnimatedVisibility(
            visible = collectionItems?.loadState?.refresh != LoadState.Loading && collectionItems?.itemCount != 0,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MainMediaCollectionTitle(title = collectionTitle)
                VerticalSpacer12dp()
                LazyRow(
                    contentPadding = PaddingValues(
                        start = dimensionResource(id = R.dimen.main_media_collection_start_padding),
                        end = dimensionResource(id = R.dimen.main_media_collection_end_padding)
                    ),
                ) {
                    if (collectionItems != null) {
                        // Reading collectionItems[index] below also tells Paging which position is
                        // being shown, which is how later pages get requested as the row scrolls.
                        items(
                            count = collectionItems.itemCount,
                            key = collectionItems.itemKey { it.id },
                            contentType = collectionItems.itemContentType { it }
                        ) { index ->
                            val item = collectionItems[index] as? MediaContentCollectionItem
                            // Placeholders (null) and items that are not
                            // MediaContentCollectionItem take up a slot but draw nothing, yet
                            // index still counts them. For example, a hidden item at 1 means the
                            // next visible item reports index 2.
                            if (item != null) {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    FocusCollectionItem(
                                        collectionShortName = collectionShortName,
                                        collectionItem = item,
                                        index = index,
                                        shouldAddPadding = shouldAddPadding,
                                        imageType = imageType,
                                        onItemClicked = onItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        datadogClickActionName = datadogClickActionName,
                                        datadogLongClickActionName = datadogLongClickActionName
                                    )
                                    // The 8dp gap follows every item, including the last one, and
                                    // adds to the end content padding.
                                    HorizontalSpacer8dp()
                                }
                            }
                        }

                        // This trailing slot is always present, and it becomes visible only while
                        // the next page is being appended.
                        item {
                            AnimatedVisibility(
                                visible = collectionItems.loadState.append == LoadState.Loading,
                                enter = fadeIn(),
                                exit = fadeOut(),
                            ) {

                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FocusCollectionItem(
    collectionShortName: String,
    collectionItem: MediaContentCollectionItem,
    index: Int,
    shouldAddPadding: Boolean,
    imageType: ImageType,
    onItemClicked: (mediaContent: MediaContentCollectionItem, index: Int, collectionShortName: String, collectionDisplayType: String) -> Unit,
    onItemLongClicked: (mediaContent: MediaContentCollectionItem, index: Int) -> Unit,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
) {
    // The when covers each ImageType with no else branch, and every case takes the medium size of
    // that image's 2:3 variant.
    val imageSource = when (imageType) {
        ImageType.HERO -> collectionItem.images.hero.image2By3.medium
        ImageType.POSTER -> collectionItem.images.poster.image2By3.medium
        ImageType.STORY_ART -> collectionItem.images.storyArt.image2By3.medium
    }
    // Both tracked actions send this single nested map, so click and long-click events carry
    // identical item details, including the position in the paged list.
    val trackAttributes = mapOf(
        "item_details" to mapOf(
            "title" to collectionItem.title,
            "type" to collectionItem.type,
            "id" to collectionItem.id,
            "index" to index,
            "collection_short_name" to collectionShortName,
            "collection_display_type" to DisplayType.FOCUS.value
        )
    )
    // trackClick returns a click handler that records a Datadog action under the given name and
    // attributes, then runs this block.
    val trackedClick = trackClick(
        datadogClickActionName,
        trackAttributes
    ) {
        // The display type is always FOCUS here, whatever the caller's collection is.
        onItemClicked(collectionItem, index, collectionShortName, DisplayType.FOCUS.value)
    }

    val trackedLongClick = trackClick(
        datadogLongClickActionName,
        trackAttributes
    ) {
        // Unlike a click, a long click reports only the item and its index.
        onItemLongClicked(collectionItem, index)
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // clip comes before combinedClickable so the press indication is drawn inside the rounded
        // corners.
        MediaImage(
            url = imageSource,
            width = dimensionResource(id = R.dimen.main_media_focus_collection_item_width),
            modifier = Modifier
                .clip(
                    shape = RoundedCornerShape(dimensionResource(id = R.dimen.default_rounded_corner_size)),
                ).combinedClickable(
                    onLongClick = trackedLongClick,
                    onClick = trackedClick
                ),
            aspectRatio = 2f / 3f
        )
        // The 32dp bottom gap is added only on request, so the item's height varies with
        // shouldAddPadding.
        if (shouldAddPadding) {
            VerticalSpacer32dp()
        }
    }
}
