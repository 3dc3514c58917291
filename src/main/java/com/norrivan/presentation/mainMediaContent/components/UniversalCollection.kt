/*
 * Renders a collection title above a horizontally scrolling, paged row of 16:9 image tiles,
 * sending each tile's click and long click through Datadog action tracking before passing it on to
 * the caller's callbacks. UniversalCollection reads the paging load states to decide what is
 * visible and takes the title from the first loaded item. It then lays out one
 * UniversalCollectionItem per loaded position. Each item picks an image variant by ImageType and
 * builds one attribute map that both tracked actions share. Only MediaContentCollectionItem
 * entries are drawn, and the display type is always reported as UNIVERSAL.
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

@Composable
fun UniversalCollection(
    collectionShortName: String,
    imageType: ImageType,
    collectionItems: LazyPagingItems<MediaContentItem>?,
    onItemClicked: (MediaContentCollectionItem, index: Int, collectionShortName: String, collectionDisplayType: String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, index: Int) -> Unit,
    shouldAddPadding: Boolean,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier,
) {
    // The title comes from the first item already in the loaded snapshot, so it is "" until the
    // first page arrives or when that item is another subtype. The safe cast yields null there
    // instead of throwing.
    val collectionTitle = (collectionItems?.itemSnapshotList?.items?.firstOrNull() as? MediaContentCollectionItem)?.collectionTitle ?: ""
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AnimatedVisibility(collectionItems?.loadState?.refresh == LoadState.Loading, enter = fadeIn(), exit = fadeOut()) {
        }
        // With a null collectionItems both comparisons are against null and evaluate true, so the
        // column still appears, with an empty title and no tiles. A finished refresh with zero
        // items hides it.
        AnimatedVisibility(collectionItems?.loadState?.refresh != LoadState.Loading && collectionItems?.itemCount != 0, enter = fadeIn(), exit = fadeOut()) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                MainMediaCollectionTitle(title = collectionTitle)
                VerticalSpacer12dp()
                // Using content padding insets the first and last tiles while letting items scroll
                // through the padded edges.
                LazyRow(
                    contentPadding = PaddingValues(
                        start = dimensionResource(R.dimen.main_media_collection_start_padding),
                        end = dimensionResource(R.dimen.main_media_collection_end_padding),
                    ),
                ) {
                    // When collectionItems is null, only the trailing footer item below is
                    // emitted.
                    if (collectionItems != null) {
                        // Keys come from item ids, so tiles keep their identity and state as pages
                        // load. LazyRow requires these ids to be unique across the list.
                        items(
                            count = collectionItems.itemCount,
                            key = collectionItems.itemKey { it.id },
                            contentType = collectionItems.itemContentType { it },
                        ) { index ->
                            val item = collectionItems[index] as? MediaContentCollectionItem
                            // Reading collectionItems[index] also tells Paging that this position
                            // was accessed, which can start the next page load. Null placeholders
                            // and other subtypes fail the cast and render nothing for that slot.
                            item?.also {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    UniversalCollectionItem(
                                        collectionShortName = collectionShortName,
                                        imageType = imageType,
                                        item = item,
                                        index = index,
                                        onItemClicked = onItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        shouldAddPadding = shouldAddPadding,
                                        datadogClickActionName = datadogClickActionName,
                                        datadogLongClickActionName = datadogLongClickActionName,
                                    )
                                    // The 8dp spacer follows every tile, including the last one,
                                    // so it trails each item instead of sitting only between
                                    // items.
                                    HorizontalSpacer8dp()
                                }
                            }
                        }
                    }
                    // This footer always follows the items, and its visibility tracks the append
                    // load state.
                    item {
                        AnimatedVisibility(
                            visible = collectionItems?.loadState?.append == LoadState.Loading,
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

@Composable
private fun UniversalCollectionItem(
    collectionShortName: String,
    imageType: ImageType,
    item: MediaContentCollectionItem,
    index: Int,
    onItemClicked: (MediaContentCollectionItem, index: Int, collectionShortName: String, collectionDisplayType: String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, index: Int) -> Unit,
    shouldAddPadding: Boolean,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier,
) {
    // The `when` covers each ImageType value, and every branch takes the medium 16:9 variant. For
    // example, POSTER resolves to poster.image16By9.medium.
    val imageSrc = when (imageType) {
        ImageType.HERO -> item.images.hero.image16By9.medium
        ImageType.POSTER -> item.images.poster.image16By9.medium
        ImageType.STORY_ART -> item.images.storyArt.image16By9.medium
    }
    // The values are nested under "item_details", and the same map goes with both the click action
    // and the long-click action.
    val datadogAttr = mapOf(
        "item_details" to mapOf(
            "title" to item.title,
            "type" to item.type,
            "id" to item.id,
            "index" to index,
            "collection_short_name" to collectionShortName,
            "collection_display_type" to DisplayType.UNIVERSAL.value,
        ),
    )
    // trackClick returns a lambda that records the named action with these attributes and runs the
    // block. It is rebuilt on every recomposition.
    val onItemClickedDatadog = trackClick(
        datadogClickActionName,
        datadogAttr,
    ) {
        // The display type passed on is fixed to UNIVERSAL.value, matching the tracked attribute.
        onItemClicked(
            item,
            index,
            collectionShortName,
            DisplayType.UNIVERSAL.value,
        )
    }
    // Long clicks forward only the item and its index, without collection details.
    val onItemLongClickDatadog = trackClick(
        datadogLongClickActionName,
        datadogAttr,
    ) {
        onItemLongClicked(
            item,
            index,
        )
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Clipping comes before combinedClickable, so the touch feedback is confined to the
        // rounded corners.
        MediaImage(
            url = imageSrc,
            width = dimensionResource(R.dimen.main_media_universal_collection_item_width),
            modifier = Modifier
                .clip(RoundedCornerShape(dimensionResource(R.dimen.default_rounded_corner_size)))
                .combinedClickable(
                    onClick = onItemClickedDatadog,
                    onLongClick = onItemLongClickDatadog,
                ),
            aspectRatio = 16f / 9f,
        )
        // When set, 32dp of space goes below every tile, which makes the whole row taller.
        if (shouldAddPadding) {
            VerticalSpacer32dp()
        }
    }
}
