/*
 * Renders one paged home-screen row: a title, a horizontally scrolling list of items and skeleton
 * placeholders while pages load. HomeCollection reads the refresh, prepend and append load states
 * of the LazyPagingItems to choose between skeleton and content, then hands each loaded item and
 * its index to HomeItem. HomeItem picks an image URL and a vertical or horizontal layout from the
 * device type and display info, and delegates to VerticalHomeItem or HorizontalHomeItem. Both
 * forward clicks through throttledClickable to the caller's callback with the item, its position
 * and the collection short name.
 */
package com.norrivan.presentation.home.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.norrivan.domain.model.AspectRatioType
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DisplayInfo
import com.norrivan.domain.model.HomeItem
import com.norrivan.domain.model.ImageType
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.components.MediaImageSkeleton
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable

@Composable
fun HomeCollection(
    collectionShortName: String,
    displayInfo: DisplayInfo,
    items: LazyPagingItems<HomeItem>?,
    onHomeItemClicked: (HomeItem, Int, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Resolved once per composition of the row and passed down, so each item does not read the
    // configuration itself.
    val deviceTypeInfo = getDeviceType(LocalConfiguration.current)

    // The title comes from the first loaded item; it is an empty string when items is null or no
    // item has loaded yet.
    val collectionTitle = items?.itemSnapshotList?.items?.firstOrNull()?.collectionTitle ?: ""

    val refreshState = items?.loadState?.refresh
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // The skeleton shows while refresh is Loading, when items is null, or when prepend is
        // NotLoading with endOfPaginationReached false. Because the content block below has its
        // own condition, both can be visible at the same time, stacked at the top start of the
        // Box.
        AnimatedVisibility(
            visible = refreshState == LoadState.Loading || items == null || items.loadState.prepend == LoadState.NotLoading(
                false
            ),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The skeleton shape follows the mobile aspect ratio whatever the device type.
            HomeCollectionListSkeleton(
                aspectRatio = displayInfo.mobile.aspectRatio
            )
        }

        // Content shows whenever refresh is not Loading, including error states. With items null,
        // refreshState is null, so this column still shows with an empty title and an empty row.
        AnimatedVisibility(visible = refreshState != LoadState.Loading, enter = fadeIn(), exit = fadeOut()) {
            Column {
                CollectionTitle(value = collectionTitle)
                VerticalSpacer12dp()
                LazyRow(
                    contentPadding = PaddingValues(
                        dimensionResource(R.dimen.home_collection_start_padding),
                        end = dimensionResource(R.dimen.home_collection_end_padding)
                    ),
                ) {
                    if (items != null) {
                        // Keys come from playListId, and LazyRow requires keys to be unique within
                        // the list, so two items sharing a playListId would fail at runtime.
                        items(
                            count = items.itemCount,
                            key = items.itemKey { it.playListId },
                            contentType = items.itemContentType { it }
                        ) {
                            // Reading items[it] also signals the paging library which index was
                            // accessed, which can trigger loading the next page. A null result, a
                            // placeholder, renders nothing for that slot.
                            items[it]?.let { homeItem ->
                                Row(verticalAlignment = Alignment.Top) {
                                    HomeItem(
                                        deviceTypeInfo = deviceTypeInfo,
                                        collectionShortName = collectionShortName,
                                        displayInfo = displayInfo,
                                        homeItem = homeItem,
                                        position = it,
                                        onHomeItemClicked = onHomeItemClicked,
                                    )
                                    // The spacer follows every item, including the last, so the
                                    // gap before the trailing skeleton matches the gaps between
                                    // items.
                                    HorizontalSpacer8dp()
                                }
                            }
                        }
                        // This trailing slot is always in the list, but it shows a skeleton only
                        // while an append is Loading and is empty otherwise.
                        item {
                            AnimatedVisibility(
                                visible = items.loadState.append == LoadState.Loading,
                                enter = fadeIn(),
                                exit = fadeOut()
                            ) {
                                // A 2:3 ratio gets a vertical-width 2:3 skeleton. Every other
                                // ratio gets a skeleton at the horizontal item width.
                                when (displayInfo.mobile.aspectRatio) {
                                    AspectRatioType._2_3 -> {
                                        MediaImageSkeleton(
                                            width = dimensionResource(R.dimen.home_vertical_collection_item_width),
                                            aspectRatio = 2f / 3f,
                                        )
                                    }

                                    else -> {
                                        MediaImageSkeleton(
                                            width = dimensionResource(R.dimen.home_horizontal_collection_item_width),
                                        )
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun HomeItem(
    deviceTypeInfo: DeviceTypeInfo,
    collectionShortName: String,
    displayInfo: DisplayInfo,
    homeItem: HomeItem,
    position: Int,
    onHomeItemClicked: (HomeItem, Int, String) -> Unit,
) {
    // The result is a pair of image URL and vertical flag. Only a phone whose mobile type is
    // POSTER with a 2:3 ratio yields the vertical layout; every other case is horizontal.
    val (image, isItemDisplayVertical) = when (deviceTypeInfo) {
        DeviceTypeInfo.PHONE -> {
            when (displayInfo.mobile.type) {
                ImageType.POSTER -> {
                    when (displayInfo.mobile.aspectRatio) {
                        AspectRatioType._2_3 -> homeItem.images.verticalPosterImage to true
                        else -> homeItem.images.posterImage to false
                    }
                }

                ImageType.STORY_ART -> {
                    homeItem.images.storyArtImage to false
                }

                else -> {
                    homeItem.images.posterImage to false
                }
            }
        }

        else -> {
            // On non-phone devices the poster is used only when it is non-empty, the action is not
            // "play" and the type is not VIDEO. For example, a VIDEO item that has a poster still
            // falls back to story art.
            if (homeItem.images.posterImage.isNotEmpty()
                && homeItem.action != "play"
                && homeItem.type != CollectionItemType.VIDEO
            ) {
                homeItem.images.posterImage to false
            } else {
                homeItem.images.storyArtImage to false
            }
        }
    }
    if (isItemDisplayVertical) {
        VerticalHomeItem(image, collectionShortName, homeItem, position, onHomeItemClicked)
    } else {
        // The title is shown for the continue-watching collection, matched against a localized
        // string resource, and on all non-phone devices. On a phone, other horizontal rows show
        // the image only.
        HorizontalHomeItem(
            shouldDisplayTitle = (collectionShortName == stringResource(R.string.continue_watching_collection)
                    || deviceTypeInfo != DeviceTypeInfo.PHONE),
            image,
            collectionShortName,
            homeItem,
            position,
            onHomeItemClicked
        )
    }

}

@Composable
fun VerticalHomeItem(
    imageUrl: String,
    collectionShortName: String,
    homeItem: HomeItem,
    position: Int,
    onHomeItemClicked: (HomeItem, Int, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The vertical item is a 2:3 image with no title; the whole image is the click target.
    MediaImage(
        url = imageUrl,
        width = dimensionResource(R.dimen.home_vertical_collection_item_width),
        modifier = modifier
            .throttledClickable {
                onHomeItemClicked(homeItem, position, collectionShortName)
            },
        aspectRatio = 2f / 3f
    )
}

@Composable
fun HorizontalHomeItem(
    shouldDisplayTitle: Boolean,
    imageUrl: String,
    collectionShortName: String,
    homeItem: HomeItem,
    position: Int,
    onHomeItemClicked: (HomeItem, Int, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier) {
        // The image is forced to 16:9 even when the chosen URL is a poster rather than story art.
        MediaImage(
            url = imageUrl,
            width = dimensionResource(R.dimen.home_horizontal_collection_item_width),
            modifier = Modifier
                .throttledClickable {
                    onHomeItemClicked(homeItem, position, collectionShortName)
                },
            aspectRatio = 16f / 9f
        )

        if (shouldDisplayTitle) {
            VerticalSpacer8dp()
            // The fixed width and height keep every title box the same size, so items in a row
            // stay aligned. Text longer than two lines ends in an ellipsis.
            Text(
                text = homeItem.title,
                modifier = Modifier
                    .size(
                        width = dimensionResource(R.dimen.home_horizontal_collection_item_width),
                        height = dimensionResource(R.dimen.home_collection_item_title_height)
                    )
                    .padding(horizontal = dimensionResource(R.dimen.home_collection_item_padding_horizontal)),
                color = MaterialTheme.colors.onPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.caption,
            )
        }
    }

}
