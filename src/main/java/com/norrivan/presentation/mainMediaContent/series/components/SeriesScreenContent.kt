/*
 * Renders the series page from its state. SeriesScreenContent turns each paging flow in the state
 * into LazyPagingItems and shows a skeleton until the first load finishes. It then hands
 * everything to SeriesCollections, which lays out one list row per collection and picks a row
 * composable by the display type for the current device. Each row finds its items by looking up
 * the collection's shortName in the paging map. Clicks, long clicks and progress-loaded events
 * come back through the callbacks and are turned into SeriesAction values passed to setAction.
 */
package com.norrivan.presentation.mainMediaContent.series.components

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
import com.norrivan.domain.model.pages.SeriesPageCollection
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.SeriesTrackAction
import com.norrivan.presentation.mainMediaContent.components.FocusCollection
import com.norrivan.presentation.mainMediaContent.components.MainMediaScreenSkeleton
import com.norrivan.presentation.mainMediaContent.components.ProgressCollection
import com.norrivan.presentation.mainMediaContent.components.SpotlightCollection
import com.norrivan.presentation.mainMediaContent.components.TopTenCollection
import com.norrivan.presentation.mainMediaContent.components.UniversalCollection
import com.norrivan.presentation.mainMediaContent.series.SeriesContract
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap

/**
 * Links SeriesContract state to the layout. Reading state turns into composable inputs, and the
 * callbacks it builds turn user events into SeriesAction values.
 */
@Composable
fun SeriesScreenContent(
    state: SeriesContract.SeriesState,
    setAction: (SeriesContract.SeriesAction) -> Unit
) {

    val seriesCollections = state.seriesCollections
    // Each flow must be collected here, during composition, because collectAsLazyPagingItems is
    // composable. The result keeps the keys of seriesCollectionItems, and SeriesCollections later
    // looks those keys up by collection shortName.
    val seriesCollectionsMap: Map<String, LazyPagingItems<MediaContentItem>> =
        state.seriesCollectionItems.map { entry ->
            Pair(
                entry.key,
                entry.value.collectAsLazyPagingItems()
            )
        }.toMap()

    // The skeleton shows only for a first load. Once wasInitialized is true, a later load
    // (isLoading true, wasInitialized true) keeps the current collections on screen.
    if (state.isLoading && !state.wasInitialized) {
        MainMediaScreenSkeleton()
    } else {
        // The long-click lambda sends ItemLongClicked only when the item is a
        // MediaContentCollectionItem; any other MediaContentItem is ignored. Click and
        // progress-loaded events are passed through unchanged as ItemClicked and
        // ProgressItemsLoaded.
        SeriesCollections(
            seriesCollections = seriesCollections.toImmutableList(),
            seriesCollectionsMap = seriesCollectionsMap.toImmutableMap(),
            isScreenInForeground = state.isScreenInForeground,
            playheads = state.playheads.toImmutableMap(),
            onItemClicked = { item, index, trackKey, trackValue ->
                setAction(
                    SeriesContract.SeriesAction.ItemClicked(
                        item, index, trackKey, trackValue
                    )
                )
            },
            onItemLongClicked = { item, index ->
                if (item is MediaContentCollectionItem)
                    setAction(
                        SeriesContract.SeriesAction.ItemLongClicked(item, index)
                    )
            },
            onProgressCollectionItemsLoaded = {
                    collectionId, itemIds ->
                setAction(
                    SeriesContract.SeriesAction.ProgressItemsLoaded(collectionId, itemIds)
                )
            }
        )
    }
}

/**
 * Draws a vertical list with one row per entry of seriesCollections, in list order. A row can have
 * no entry in seriesCollectionsMap, and its composable then gets null items.
 */
@Composable
fun SeriesCollections(
    seriesCollections: ImmutableList<SeriesPageCollection>,
    seriesCollectionsMap: ImmutableMap<String, LazyPagingItems<MediaContentItem>>,
    playheads: ImmutableMap<String, List<Playhead>>,
    onItemClicked: (MediaContentCollectionItem,  Int, String, String) -> Unit,
    onItemLongClicked: (MediaContentItem, Int) -> Unit,
    onProgressCollectionItemsLoaded: (String, List<String>) -> Unit,
    isScreenInForeground: Boolean,
    modifier: Modifier = Modifier
) {
    // This flag decides, for every row, whether the phone or the tablet display configuration
    // supplies the display type and image type.
    val isPhone = isPhone(getDeviceType(LocalConfiguration.current))
    // The top padding follows the phone display type of the first collection
    val topPadding =
        if (seriesCollections.firstOrNull()?.displayConfiguration?.phone?.displayType == DisplayType.SPOTLIGHT) {
            dimensionResource(R.dimen.main_media_collection_spotlight_first_top_padding)
        } else {
            // This default is also used when seriesCollections is empty, because firstOrNull gives
            // null and the comparison is false.
            dimensionResource(R.dimen.main_media_collection_top_padding)
        }

    // The padding is content padding, so it scrolls with the first and last rows instead of
    // staying fixed at the list edges.
    LazyColumn(
        modifier = modifier
            .fillMaxSize(),
        contentPadding = PaddingValues(
            top = topPadding,
            bottom = dimensionResource(id = R.dimen.main_media_collection_bottom_padding),
        )
    ) {
        itemsIndexed(seriesCollections) { index, collection ->
            val id = collection.shortName
            // This is null when the paging map has no entry for this shortName; the null is passed
            // on to the row composable as is.
            val collectionItems = seriesCollectionsMap.get(id)
            // This compares the row's position in the page with the number of items loaded in this
            // collection. For example, index 2 with 5 items gives 3 < 5, so true; index 2 with 3
            // items gives false. Every row type except spotlight receives it as shouldAddPadding.
            val hasMoreItems = ( collectionItems != null
                    && index + 1 < collectionItems.itemCount
                    && collectionItems.itemCount != 0
                    )
            // The same phone-or-tablet choice is made again in each branch to pick the image type,
            // so both values always come from one configuration.
            when ((if (isPhone) collection.displayConfiguration.phone else collection.displayConfiguration.tablet).displayType) {
                // Only progress rows get playheads, taken from the map by collection shortName or
                // an empty list when there are none. They also get the progress-loaded callback
                // and use the PROGRESS_ITEM click action name instead of ITEM.
                DisplayType.PROGRESS -> {
                    ProgressCollection(
                        collectionShortName = id,
                        collectionItems = collectionItems,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        onProgressCollectionItemsLoaded = onProgressCollectionItemsLoaded,
                        shouldAddPadding = hasMoreItems,
                        imageType = if (isPhone) collection.displayConfiguration.phone.imageType else collection.displayConfiguration.tablet.imageType,
                        itemsPlayheads = playheads[id]?.toImmutableList() ?: emptyList<Playhead>().toImmutableList(),
                        datadogClickActionName = SeriesTrackAction.PROGRESS_ITEM.value,
                        datadogLongClickActionName = SeriesTrackAction.HARD_PRESS.value,
                    )
                }
                DisplayType.SPOTLIGHT -> {
                    // Spotlight rows take no shouldAddPadding, are clipped to 8dp rounded corners,
                    // and are the only rows given isScreenInForeground.
                    SpotlightCollection(
                        collectionShortName = id,
                        items = collectionItems,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        imageType = if (isPhone) collection.displayConfiguration.phone.imageType else collection.displayConfiguration.tablet.imageType,
                        datadogClickActionName = SeriesTrackAction.ITEM.value,
                        datadogLongClickActionName = SeriesTrackAction.HARD_PRESS.value,
                        modifier = Modifier.clip(RoundedCornerShape(8.dp)),
                        isScreenInForeground = isScreenInForeground
                    )
                }
                DisplayType.FOCUS -> {
                    // Focus rows take the same inputs as universal rows; only the composable
                    // differs.
                    FocusCollection(
                        collectionShortName = id,
                        collectionItems = collectionItems,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        shouldAddPadding = hasMoreItems,
                        imageType = if (isPhone) collection.displayConfiguration.phone.imageType else collection.displayConfiguration.tablet.imageType,
                        datadogClickActionName = SeriesTrackAction.ITEM.value,
                        datadogLongClickActionName = SeriesTrackAction.HARD_PRESS.value,
                    )
                }
                DisplayType.TOP_TEN -> {
                    // Top-ten rows also match the universal inputs, with the ITEM and HARD_PRESS
                    // action names.
                    TopTenCollection(
                        collectionShortName = id,
                        collectionItems = collectionItems,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        shouldAddPadding = hasMoreItems,
                        imageType = if (isPhone) collection.displayConfiguration.phone.imageType else collection.displayConfiguration.tablet.imageType,
                        datadogClickActionName = SeriesTrackAction.ITEM.value,
                        datadogLongClickActionName = SeriesTrackAction.HARD_PRESS.value,
                    )
                }
                else -> {
                    // Any display type not matched above, for either device, falls back to this
                    // general row.
                    UniversalCollection(
                        collectionShortName = id,
                        collectionItems = collectionItems,
                        onItemClicked = onItemClicked,
                        onItemLongClicked = onItemLongClicked,
                        shouldAddPadding = hasMoreItems,
                        imageType = if (isPhone) collection.displayConfiguration.phone.imageType else collection.displayConfiguration.tablet.imageType,
                        datadogClickActionName = SeriesTrackAction.ITEM.value,
                        datadogLongClickActionName = SeriesTrackAction.HARD_PRESS.value,
                    )
                }
            }
        }
    }
}
