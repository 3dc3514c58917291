/*
 * Renders a horizontally scrolling "top ten" row from paged media items: a skeleton while the
 * first page refreshes, then a title and up to ten cards, each a rank-number image with a media
 * image laid over its right end. TopTenCollection reads the load state and the first item's title
 * from the LazyPagingItems and passes each loaded MediaContentCollectionItem with its list index
 * to TopTenCollectionItem. That item picks an image URL by ImageType, wraps both callbacks in
 * Datadog click tracking and measures the number drawable to offset the media image.
 * assignPainterResource turns the one-based rank into its number drawable.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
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
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3

/**
 * Shows the skeleton and the content in the same Box, each under its own fade, so a change of
 * refresh state cross-fades between them.
 */
@Composable
fun TopTenCollection(
    collectionShortName: String,
    imageType: ImageType,
    collectionItems: LazyPagingItems<MediaContentItem>?,
    onItemClicked: (MediaContentCollectionItem, index: Int, collectionName: String, collectionDisplayType: String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, index: Int) -> Unit,
    shouldAddPadding: Boolean,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier,
) {
    // The title comes from the first loaded item only; a null list, an empty snapshot, a first
    // item that is not a MediaContentCollectionItem or a null collectionTitle all give "". The
    // plain let (not ?.let) passes null into the when, where it falls to the else branch.
    val collectionTitle: String = collectionItems?.itemSnapshotList?.items?.firstOrNull().let {
        when (it) {
            is MediaContentCollectionItem -> {
                it.collectionTitle ?: ""
            }

            else -> {
                ""
            }
        }
    }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {

        // A null collectionItems gives null here, which is not Loading, so the skeleton stays
        // hidden.
        AnimatedVisibility(
            visible = collectionItems?.loadState?.refresh == LoadState.Loading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            UniversalCollectionSkeleton()
        }

        // With a null collectionItems both checks pass (null is not Loading and not 0), so the
        // column is composed with an empty title and only the trailing append item.
        AnimatedVisibility(
            visible = (collectionItems?.loadState?.refresh != LoadState.Loading) && collectionItems?.itemCount != 0,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MainMediaCollectionTitle(collectionTitle)

                VerticalSpacer12dp()

                val contentPadding = PaddingValues(
                    start = dimensionResource(id = R.dimen.main_media_collection_start_padding),
                    end = dimensionResource(id = R.dimen.main_media_collection_end_padding),
                )

                // The start and end padding let the first and last cards scroll in from the screen
                // edges, not from the padded bounds.
                LazyRow(contentPadding = contentPadding) {
                    // The count is capped at ten: 25 loaded items give 10 cards and 4 give 4. Keys
                    // use item.id so cards keep their state when pages arrive, and reading
                    // collectionItems[index] lets Paging see the access and load more.
                    if (collectionItems != null) {
                        // Show at most ten items
                        items(
                            count = if (collectionItems.itemCount <= 10) collectionItems.itemCount else 10,
                            key = collectionItems.itemKey { item -> item.id },
                            contentType = collectionItems.itemContentType { item -> item }
                        ) { index ->
                            val item = collectionItems[index] as? MediaContentCollectionItem

                            // A null placeholder or an item of another subtype renders nothing but
                            // still uses its index, so the next card's rank number is not shifted
                            // down.
                            if (item != null) {
                                Row(
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    TopTenCollectionItem(
                                        collectionShortName = collectionShortName,
                                        imageType = imageType,
                                        item = item,
                                        index = index,
                                        onItemClicked = onItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        shouldAddPadding = shouldAddPadding,
                                        datadogClickActionName = datadogClickActionName,
                                        datadogLongClickActionName = datadogLongClickActionName
                                    )

                                    // Index 9 is the tenth and last card the row can show, so it
                                    // gets a fixed 8dp gap instead of the between-cards spacing; a
                                    // row of fewer than ten items ends on the regular spacing.
                                    if (index != 9) {
                                        Spacer(
                                            modifier = Modifier.width(
                                                dimensionResource(id = R.dimen.main_media_horizontal_top_ten_collection_item_spacing)
                                            )
                                        )
                                    } else {
                                        HorizontalSpacer8dp()
                                    }
                                }
                            }
                        }
                    }

                    // The append skeleton sits after the capped cards, so it can appear while
                    // later pages load even though no more than ten cards are shown.
                    item {
                        AnimatedVisibility(
                            visible = collectionItems?.loadState?.append == LoadState.Loading,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {
                            UniversalItemSkeleton()
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one ranked card and reports its taps. index is the zero-based position in the row, passed
 * unchanged to the callbacks and to analytics and shown as index + 1.
 */
@Composable
private fun TopTenCollectionItem(
    collectionShortName: String,
    imageType: ImageType,
    item: MediaContentCollectionItem,
    index: Int,
    onItemClicked: (MediaContentCollectionItem, index: Int, collectionName: String, collectionDisplayType: String) -> Unit,
    onItemLongClicked: (MediaContentCollectionItem, index: Int) -> Unit,
    shouldAddPadding: Boolean,
    datadogClickActionName: String,
    datadogLongClickActionName: String,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Holds the measured width of the number image; it is 0dp until the first layout pass, so the
    // media image has no start offset in the first frame and is recomposed once
    // onGloballyPositioned stores the width.
    var imagePaddingWidth by remember { mutableStateOf(0.dp) }

    // Each ImageType selects the medium 16:9 URL from its matching image set; the when has no
    // else, so a new ImageType value must add a branch here.
    val mediaImage = when (imageType) {
        ImageType.POSTER -> item.images.poster.image16By9.medium
        ImageType.STORY_ART -> item.images.storyArt.image16By9.medium
        ImageType.HERO -> item.images.hero.image16By9.medium
    }

    // One nested attribute map is shared by the click and long-click actions, with the display
    // type fixed to TOP_TEN to match the value sent to onItemClicked.
    val datadogActionAttributes =
        mapOf(
            "item_details" to
                    mapOf(
                        "title" to item.title,
                        "type" to item.type,
                        "id" to item.id,
                        "index" to index,
                        "collection_short_name" to collectionShortName,
                        "collection_display_type" to DisplayType.TOP_TEN.value
                    )
        )

    // trackClick wraps the callback so the tap is recorded under datadogClickActionName with the
    // attributes above before onItemClicked runs.
    val onClick = trackClick(datadogClickActionName, datadogActionAttributes) {
        onItemClicked(
            item,
            index,
            collectionShortName,
            DisplayType.TOP_TEN.value
        )
    }

    // The long click uses its own action name but the same attributes, and only passes the item
    // and index on.
    val onLongClicked = trackClick(datadogLongClickActionName, datadogActionAttributes) {
        onItemLongClicked(item, index)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Both children align at CenterStart, so the media image drawn second sits over the number
        // and is shifted right only by its start padding.
        Box(contentAlignment = Alignment.CenterStart) {
            // Rank is index + 1, so index 0 shows the "one" drawable and index 9 the "ten"
            // drawable.
            Image(
                painter = painterResource(id = assignPainterResource(index + 1)),
                contentDescription = "",
                modifier = Modifier
                    .height(dimensionResource(id = R.dimen.top_ten_collection_number_height))
                    .onGloballyPositioned { coordinates ->
                        imagePaddingWidth = with(density) { coordinates.size.width.toDp() }
                    }.drawWithContent {
                        // The gradient is drawn after the number so it covers it: its stops run
                        // transparent, transparent, background3, which leaves the left half clear
                        // and fades the right half into the background under the card.
                        drawContent()
                        drawRect(
                            brush = Brush.horizontalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Transparent,
                                    background3
                                )
                            )
                        )
                    },
                colorFilter = ColorFilter.tint(accent5)
            )

            // Padding follows clip and combinedClickable, so the rounded clip and the tap area
            // include the padded strip over the number. Example: a 60dp number gives 40dp of
            // padding, so the image covers the number's last 20dp; a width of 20dp or less gives
            // no padding.
            MediaImage(
                url = mediaImage,
                width = dimensionResource(id = R.dimen.main_media_universal_collection_item_width),
                aspectRatio = 16f / 9f,
                // The image starts after the rank number, overlapping its last 20dp
                modifier = Modifier
                    .clip(RoundedCornerShape(dimensionResource(id = R.dimen.default_rounded_corner_size)))
                    .combinedClickable(
                        onLongClick = onLongClicked,
                        onClick = onClick
                    ).padding(start = if (imagePaddingWidth > 20.dp) imagePaddingWidth - 20.dp else 0.dp)
            )
        }

        // shouldAddPadding only adds a 32dp gap under the card; it has no effect on the horizontal
        // layout.
        if (shouldAddPadding) {
            VerticalSpacer32dp()
        }
    }
}

/**
 * Maps ranks 1 to 10 to their number drawables; any other value falls back to the "one" drawable.
 * With the count capped at ten, callers only pass 1 to 10.
 */
private fun assignPainterResource(index: Int): Int {
    return when (index) {
        1 -> com.norrivan.presentationcommon.R.drawable.home_one_number
        2 -> com.norrivan.presentationcommon.R.drawable.home_two_number
        3 -> com.norrivan.presentationcommon.R.drawable.home_three_number
        4 -> com.norrivan.presentationcommon.R.drawable.home_four_number
        5 -> com.norrivan.presentationcommon.R.drawable.home_five_number
        6 -> com.norrivan.presentationcommon.R.drawable.home_six_number
        7 -> com.norrivan.presentationcommon.R.drawable.home_seven_number
        8 -> com.norrivan.presentationcommon.R.drawable.home_eight_number
        9 -> com.norrivan.presentationcommon.R.drawable.home_nine_number
        10 -> com.norrivan.presentationcommon.R.drawable.home_ten_number
        else -> com.norrivan.presentationcommon.R.drawable.home_one_number
    }
}
