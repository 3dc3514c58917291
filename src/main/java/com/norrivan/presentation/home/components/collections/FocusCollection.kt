/*
 * Renders a paged, horizontally scrolling row of home items under a title, with a skeleton
 * placeholder while the first page refreshes and another at the end of the row while more pages
 * append. FocusCollection reads the paging state, takes the title from the first loaded item, and
 * passes each HomeCollectionItem with its position to FocusCollectionItem. FocusCollectionItem
 * picks the 2:3 artwork for the requested image type and routes tap and long-press through Datadog
 * click tracking to the caller's callbacks. Entries that are not HomeCollectionItem take a slot
 * but draw nothing.
 */
package com.norrivan.presentation.home.components.collections

import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.HomeCollectionItem
import com.norrivan.domain.model.HomeItem
import com.norrivan.domain.model.ImageType
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.core.datadogTracking.HomeTrackAction
import com.norrivan.presentation.home.components.CollectionTitle
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp

@Composable
fun FocusCollection(
    collectionShortName: String,
    imageType: ImageType,
    items: LazyPagingItems<HomeItem>?,
    onHomeItemClicked: ((HomeCollectionItem, Int, String) -> Unit),
    onHomeItemLongClicked: ((HomeCollectionItem) -> Unit),
    shouldAddPadding: Boolean,
    modifier: Modifier = Modifier
) {
    // The title comes only from the first item already in the snapshot. If that slot is not loaded
    // or is not a HomeCollectionItem, the title falls back to an empty string.
    val collectionItem = items?.itemSnapshotList?.items?.firstOrNull() as? HomeCollectionItem
    val collectionTitle = collectionItem?.collectionTitle.orEmpty()
    // When items is null this is null, so it never equals Loading and the skeleton stays hidden.
    val refreshLoadState = items?.loadState?.refresh

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The skeleton and the content share one top-start Box, so they overlap during the
        // crossfade instead of stacking.
        AnimatedVisibility(
            visible = refreshLoadState == LoadState.Loading,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // The 207:346 ratio makes the height about 1.67 times the width, so at 300dp wide the
            // skeleton is about 501dp tall.
            EpixSkeleton(
                modifier = Modifier.fillMaxWidth().aspectRatio(207f / 346f)
            )
        }

        // A finished refresh with zero items hides the whole collection, title included. A null
        // items still shows the title above an empty row.
        AnimatedVisibility(
            visible = refreshLoadState != LoadState.Loading && (items == null || items.itemCount != 0),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                CollectionTitle(collectionTitle)

                VerticalSpacer12dp()

                LazyRow(
                    contentPadding = PaddingValues(
                        start = dimensionResource(id = R.dimen.home_collection_start_padding),
                        end = dimensionResource(id = R.dimen.home_collection_end_padding)
                    )
                ) {
                    // With null items the row has no slots at all, not even the append skeleton.
                    // Keys come from each item's id, so ids must be unique within the list, since
                    // LazyRow rejects duplicate keys.
                    items?.let { pagedItems ->
                        items(
                            count = pagedItems.itemCount,
                            key = pagedItems.itemKey { it.id },
                            contentType = pagedItems.itemContentType { it }
                        ) { index ->
                            (pagedItems[index] as? HomeCollectionItem)?.let { item->
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The index is the paging position, so it counts
                                    // non-collection entries that drew nothing.
                                    FocusCollectionItem(
                                        collectionShortName = collectionShortName,
                                        item = item,
                                        index = index,
                                        shouldAddPadding = shouldAddPadding,
                                        imageType = imageType,
                                        onHomeItemClicked = onHomeItemClicked,
                                        onHomeItemLongClicked = onHomeItemLongClicked,
                                    )

                                    // The spacer follows every item, including the last, so the
                                    // end padding sits after an extra 8dp.
                                    HorizontalSpacer8dp()
                                }
                            }
                        }

                        // This trailing slot is always present when items is non-null. Its
                        // skeleton shows only while the next page is loading.
                        item {
                            AnimatedVisibility(
                                visible = items.loadState.append == LoadState.Loading,
                                enter = fadeIn(),
                                exit = fadeOut(),
                            ) {
                                EpixSkeleton(
                                    modifier = Modifier.fillMaxWidth().aspectRatio(207f / 346f)
                                )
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
    item: HomeCollectionItem,
    index: Int,
    shouldAddPadding: Boolean,
    imageType: ImageType,
    onHomeItemClicked: ((HomeCollectionItem, Int, String) -> Unit),
    onHomeItemLongClicked: ((HomeCollectionItem) -> Unit),
) {

    // Only the 2:3 variant of each artwork set is used, which matches the fixed 2:3 image ratio
    // below.
    val selectedImage = when(imageType){
        ImageType.HERO ->
            item.images.hero.image2By3
        ImageType.POSTER ->
            item.images.poster.image2By3
        ImageType.STORY_ART ->
            item.images.storyArt.image2By3
    }

    // trackClick wraps the callback so each tap is reported under the item action name. The long
    // press below does the same under the hard-press name.
    val onClick = trackClick(HomeTrackAction.ITEM.value) {
        onHomeItemClicked(item, index, collectionShortName)
    }

    val onLongClick = trackClick(HomeTrackAction.HARD_PRESS.value) {
        onHomeItemLongClicked(item)
    }


    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The width comes from a dimension resource and the height from the 2:3 ratio, so a 120dp
        // width gives a 180dp tall image.
        MediaImage(
            url = selectedImage.medium,
            width = dimensionResource(id = R.dimen.home_vertical_collection_item_width),
            modifier = Modifier
                .combinedClickable(
                    onClick = onClick,
                    onLongClick = onLongClick
                ),
            aspectRatio = 2f / 3f
        )
        // The 32dp gap is added below every item, so it makes the whole row taller.
        if (shouldAddPadding) {
            VerticalSpacer32dp()
        }
    }
}
