/*
 * Renders a titled, horizontally scrolling row of paged home collection items. UniversalCollection
 * hides the row while the paging refresh is loading, and also when a non-null source reports zero
 * items. It passes each HomeCollectionItem to UniversalHomeItem; any other HomeItem type takes no
 * visible space in the row. UniversalHomeItem picks a 16:9 medium image by ImageType and forwards
 * long presses and tracked taps to the caller's callbacks, with the item's index and the
 * collection short name on tap.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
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
fun UniversalCollection(
    collectionShortName: String,
    imageType: ImageType,
    homeCollection: LazyPagingItems<HomeItem>?,
    onHomeItemClicked: (HomeCollectionItem, Int, String) -> Unit,
    onHomeItemLongClicked: (HomeCollectionItem) -> Unit,
    shouldAddPadding: Boolean,
    modifier: Modifier = Modifier
) {

    // The title comes only from the first item in the current snapshot. If the source is null,
    // that slot is not yet loaded, or the item is not a HomeCollectionItem, the title is an empty
    // string.
    val collectionTitle = when(homeCollection?.itemSnapshotList?.items?.firstOrNull()) {
        is HomeCollectionItem -> (homeCollection?.itemSnapshotList?.items?.firstOrNull() as? HomeCollectionItem)?.collectionTitle.orEmpty()
        else -> ""
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Visible only while refresh is Loading. Its content is empty, so nothing is drawn during
        // that state.
        AnimatedVisibility(
            visible = homeCollection?.loadState?.refresh == LoadState.Loading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {



        }
        // With a null source, loadState is null, so the first check passes and the row shows with
        // an empty title and no items. With a source whose refresh has finished with itemCount 0,
        // the row stays hidden.
        AnimatedVisibility(
            visible = (homeCollection?.loadState?.refresh != LoadState.Loading && (homeCollection == null || (homeCollection.itemCount != 0))),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Column {
                CollectionTitle(collectionTitle)
                VerticalSpacer12dp()
                LazyRow(
                    contentPadding = PaddingValues(
                        start = dimensionResource(id = R.dimen.home_collection_start_padding),
                        end = dimensionResource(id = R.dimen.home_collection_end_padding)
                    )
                ) {
                    homeCollection?.let {
                        // Items are keyed by id, which keeps positions stable as pages append. The
                        // content type is the item object itself. Reading homeCollection[index]
                        // notifies the pager of access, which can trigger loading of further
                        // pages.
                        items(
                            homeCollection.itemCount,
                            key = homeCollection.itemKey { it.id },
                            contentType = homeCollection.itemContentType { item -> item }
                        ) { index ->
                            homeCollection[index].let { homeItem ->
                                if (homeItem is HomeCollectionItem)
                                    // Each shown item is paired with an 8dp trailing gap inside
                                    // its own Row.
                                    Row {
                                        UniversalHomeItem(
                                            collectionShortName = collectionShortName,
                                            imageType = imageType,
                                            homeItem = homeItem,
                                            index = index,
                                            onHomeItemClicked = onHomeItemClicked,
                                            onHomeItemLongClicked = onHomeItemLongClicked,
                                            shouldAddPadding = shouldAddPadding
                                        )
                                        HorizontalSpacer8dp()
                                    }
                            }
                        }
                    }
                    // This trailing slot follows all items and is visible only while append is
                    // Loading. Its content is empty.
                    item {
                        AnimatedVisibility(
                            visible = homeCollection?.loadState?.append == LoadState.Loading,
                            enter = fadeIn(),
                            exit = fadeOut()
                        ) {


                        }
                    }
                }
            }
        }
    }

}

@Composable
fun UniversalHomeItem(
    collectionShortName: String,
    imageType: ImageType,
    homeItem: HomeCollectionItem,
    index: Int,
    onHomeItemClicked: (HomeCollectionItem, Int, String) -> Unit,
    onHomeItemLongClicked: (HomeCollectionItem) -> Unit,
    shouldAddPadding: Boolean,
    modifier: Modifier = Modifier
) {

    // Each ImageType selects the medium 16:9 variant of its own image group. The when must cover
    // every enum value to compile.
    val mediaImage = when(imageType) {
        ImageType.POSTER -> homeItem.images.poster.image16By9.medium
        ImageType.STORY_ART -> homeItem.images.storyArt.image16By9.medium
        ImageType.HERO -> homeItem.images.hero.image16By9.medium
    }
    // trackClick reports the tap under the ITEM target name and calls onHomeItemClicked with this
    // item, its row index and the collection short name.
    val onClick = trackClick(
        targetName = HomeTrackAction.ITEM.value,
        onClick = { onHomeItemClicked(homeItem, index, collectionShortName) }
    )

    Column(modifier = modifier) {
        // An aspectRatio of 1.7777778f equals 16/9, matching the image16By9 variants chosen above.
        // A tap goes through the tracked onClick, while a long press calls onHomeItemLongClicked
        // directly.
        MediaImage(
            url = mediaImage,
            width = dimensionResource(id = R.dimen.home_horizontal_collection_item_width),
            modifier = Modifier.combinedClickable(
                onLongClick = { onHomeItemLongClicked(homeItem) },
                onClick = onClick
            ),
            aspectRatio = 1.7777778f
        )

        // The 32dp gap below the image is added only when shouldAddPadding is true.
        if (shouldAddPadding) VerticalSpacer32dp()
    }

}
