/*
 * Renders the movies screen from a MoviesState. While the first load is still running it shows a
 * skeleton; otherwise each page collection becomes one row of a vertical list. MoviesScreenContent
 * collects each collection's paging data into LazyPagingItems, converts the state into immutable
 * collections, and wraps user events into MoviesAction values passed to setAction.
 * MoviesCollections then chooses a row composable for each collection from the display type
 * configured for phone or tablet, finding that row's items and playheads by the collection's
 * shortName. Clicks, long clicks and loaded progress ids travel back up through the callbacks.
 */
package com.norrivan.presentation.mainMediaContent.movies.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems

import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.pages.MoviesPageCollection
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.MoviesTrackAction
import com.norrivan.presentation.mainMediaContent.components.FocusCollection
import com.norrivan.presentation.mainMediaContent.components.MainMediaScreenSkeleton
import com.norrivan.presentation.mainMediaContent.components.ProgressCollection
import com.norrivan.presentation.mainMediaContent.components.SpotlightCollection
import com.norrivan.presentation.mainMediaContent.components.TopTenCollection
import com.norrivan.presentation.mainMediaContent.components.UniversalCollection
import com.norrivan.presentation.mainMediaContent.movies.MoviesContract.MoviesAction
import com.norrivan.presentation.mainMediaContent.movies.MoviesContract.MoviesState

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap

@Composable
internal fun MoviesScreenContent(
    state: MoviesState,
    setAction: (MoviesAction) -> Unit
) {
    val moviesCollections = state.moviesCollections
    // Calls collectAsLazyPagingItems for every map entry on each recomposition. A row only gets
    // items when its map key equals the collection's shortName; otherwise its lookup in
    // MoviesCollections yields null.
    val moviesCollectionsMap = state.moviesCollectionItems.mapValues {
        it.value.collectAsLazyPagingItems()
    }
    // The skeleton appears only while loading before the first initialization. A later reload
    // keeps the already built collections on screen instead of returning to the skeleton.
    if (state.isLoading && !state.wasInitialized) {
        MainMediaScreenSkeleton()
    } else {
        // The list and maps are converted to their immutable kotlinx forms because
        // MoviesCollections declares ImmutableList and ImmutableMap parameters.
        MoviesCollections(
            moviesCollections = moviesCollections.toImmutableList(),
            moviesCollectionsMap = moviesCollectionsMap.toImmutableMap(),
            playheads = state.playheads.toImmutableMap(),
            onItemClicked = { item, index, shortName, displayType ->
                setAction(
                    MoviesAction.ItemClicked(
                        item = item,
                        index = index,
                        shortName = shortName,
                        displayType = displayType
                    )
                )
            },
            onItemLongClicked = { item, index ->
                if (item is MediaContentCollectionItem) {
                    // Only MediaContentCollectionItem instances produce an ItemLongClicked action,
                    // so a long click on any other MediaContentItem is ignored.
                    setAction(
                        MoviesAction.ItemLongClicked(
                            item = item,
                            index = index
                        )
                    )
                }
            },
            onProgressCollectionItemsLoaded = { shortName, ids ->
                setAction(
                    MoviesAction.ProgressItemsLoaded(shortName, ids)
                )
            },
            isScreenInForeground = state.isScreenInForeground
        )
    }
}


@Composable
fun MoviesCollections(
    moviesCollections: ImmutableList<MoviesPageCollection>,
    moviesCollectionsMap: ImmutableMap<String, LazyPagingItems<MediaContentItem>>,
    playheads: ImmutableMap<String, List<Playhead>>,
    onItemClicked: (MediaContentCollectionItem, Int, String, String) -> Unit,
    onItemLongClicked: (MediaContentItem, Int) -> Unit,
    onProgressCollectionItemsLoaded: (String, List<String>) -> Unit,
    isScreenInForeground: Boolean,
    modifier: Modifier = Modifier
) {
    // The device type from the current configuration decides, for every row below, whether the
    // phone or the tablet display configuration applies.
    val isPhone = isPhone(LocalConfiguration.current.getDeviceType())

    // Only the first collection's phone display type is checked, whatever the device. An empty
    // list makes firstOrNull return null, so the default top padding is used.
    val topPadding = if (
        moviesCollections.firstOrNull()?.displayConfiguration?.phone?.displayType == DisplayType.SPOTLIGHT
    ) {
        dimensionResource(id = R.dimen.main_media_collection_spotlight_first_top_padding)
    } else {
        dimensionResource(id = R.dimen.main_media_collection_top_padding)
    }

    // One lazy item per collection. The bottom padding is always the same dimension, while the top
    // padding depends on the check above.
    LazyColumn(
        modifier = modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(
            top = topPadding,
            bottom = dimensionResource(id = R.dimen.main_media_collection_bottom_padding)
        )
    ) {
        // Here index is the collection's position in the column, not an item's position inside the
        // collection.
        itemsIndexed(moviesCollections) { index, moviesCollection ->
            val lazyPagingItem = moviesCollectionsMap[moviesCollection.shortName]
            // Compares the row's position with how many items that collection's paging data
            // currently holds. For example, the third row (index 2) with 5 items gives 3 < 5, so
            // true; with 2 items it gives false. A collection with no map entry gives false. The
            // result is passed as shouldAddPadding.
            val showMoreButton = lazyPagingItem?.let {
                index + 1 < it.itemCount && it.itemCount != 0
            } ?: false
            // Every device that is not a phone uses the tablet configuration, and imageType below
            // comes from the same chosen configuration.
            val deviceDisplayConfiguration = if (isPhone) {
                moviesCollection.displayConfiguration.phone
            } else {
                moviesCollection.displayConfiguration.tablet
            }
            // Four display types get dedicated rows, and any other value falls through to
            // UniversalCollection. Each row receives the nullable paging items unchanged.
            when (deviceDisplayConfiguration.displayType) {
                // This is the only row that gets playheads and onProgressCollectionItemsLoaded. A
                // shortName with no playhead entry becomes an empty list, and its clicks are
                // tracked under the progress-item action name instead of the generic item name.
                DisplayType.PROGRESS -> {
                    ProgressCollection(
                        collectionShortName = moviesCollection.shortName,
                        collectionItems = lazyPagingItem,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        onProgressCollectionItemsLoaded = onProgressCollectionItemsLoaded,
                        shouldAddPadding = showMoreButton,
                        imageType = deviceDisplayConfiguration.imageType,
                        itemsPlayheads = playheads[moviesCollection.shortName].orEmpty().toImmutableList(),
                        datadogClickActionName = MoviesTrackAction.PROGRESS_ITEM.value,
                        datadogLongClickActionName = MoviesTrackAction.HARD_PRESS.value
                    )
                }

                DisplayType.FOCUS -> {
                    FocusCollection(
                        collectionShortName = moviesCollection.shortName,
                        imageType = deviceDisplayConfiguration.imageType,
                        collectionItems = lazyPagingItem,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        shouldAddPadding = showMoreButton,
                        datadogClickActionName = MoviesTrackAction.ITEM.value,
                        datadogLongClickActionName = MoviesTrackAction.HARD_PRESS.value
                    )
                }

                // The spotlight row is the only one that receives isScreenInForeground. It gets no
                // shouldAddPadding flag and is clipped to 8dp rounded corners.
                DisplayType.SPOTLIGHT -> {
                    SpotlightCollection(
                        isScreenInForeground = isScreenInForeground,
                        collectionShortName = moviesCollection.shortName,
                        items = lazyPagingItem,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        imageType = deviceDisplayConfiguration.imageType,
                        datadogClickActionName = MoviesTrackAction.ITEM.value,
                        datadogLongClickActionName = MoviesTrackAction.HARD_PRESS.value,
                        modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    )
                }

                // The top ten row takes the same inputs as the focus and universal rows, with the
                // generic item tracking names.
                DisplayType.TOP_TEN -> {
                    TopTenCollection(
                        collectionShortName = moviesCollection.shortName,
                        imageType = deviceDisplayConfiguration.imageType,
                        collectionItems = lazyPagingItem,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        shouldAddPadding = showMoreButton,
                        datadogClickActionName = MoviesTrackAction.ITEM.value,
                        datadogLongClickActionName = MoviesTrackAction.HARD_PRESS.value
                    )
                }

                else -> {
                    // The fallback for every other display type, including any value added to
                    // DisplayType later, uses the generic item tracking names.
                    UniversalCollection(
                        collectionShortName = moviesCollection.shortName,
                        imageType = deviceDisplayConfiguration.imageType,
                        collectionItems = lazyPagingItem,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        shouldAddPadding = showMoreButton,
                        datadogClickActionName = MoviesTrackAction.ITEM.value,
                        datadogLongClickActionName = MoviesTrackAction.HARD_PRESS.value
                    )
                }
            }
        }
    }
}
