/*
 * Renders the home screen as a vertical list of paged collections, each filled from its own paged
 * item stream. HomeScreenContent turns the state's flows into LazyPagingItems and shows a skeleton
 * until the first load settles. HomeCollections then lays out one row per collection, choosing a
 * composable from the collection type and the phone or tablet display configuration. Item lists
 * are looked up by collection id and playheads by collection short name. Every click, long click
 * and progress-load event goes back to the screen as a HomeContract.HomeAction through setAction.
 */
package com.norrivan.presentation.home.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.model.HomeCollectionItem
import com.norrivan.domain.model.HomeItem
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.home.HomeContract
import com.norrivan.presentation.home.components.collections.FocusCollection
import com.norrivan.presentation.home.components.collections.ProgressCollection
import com.norrivan.presentation.home.components.collections.SpotlightCollection
import com.norrivan.presentation.home.components.collections.UniversalCollection
import com.norrivan.presentation.home.components.promotionalWidgets.MobilePromotionalWidget
import com.norrivan.presentation.home.components.promotionalWidgets.TabletPromotionalWidget
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap

/**
 * Bridges screen state to the list, wrapping each UI callback into the matching HomeAction; long
 * clicks are forwarded only when the item is a HomeCollectionItem, and other HomeItem kinds are
 * dropped.
 */
@Composable
fun HomeScreenContent(
    state: HomeContract.HomeState,
    setAction: (action: HomeContract.HomeAction) -> Unit,
) {
    val homeCollections = state.homeCollections.collectAsLazyPagingItems()
    // Each collection's item flow is collected into its own LazyPagingItems, and the map keeps the
    // state's keys, which HomeCollections reads as collection ids.
    val homeItemsMap = state.homeItems.map { it.key to it.value.collectAsLazyPagingItems() }.toMap()
    // The skeleton shows only on the first refresh; once wasInitialized is true, a later refresh
    // keeps the current list on screen instead of flashing the skeleton.
    if (homeCollections.loadState.refresh is LoadState.Loading && !state.wasInitialized) {
        HomeSkeleton()
    } else
        HomeCollections(
            homeCollections = homeCollections,
            homeCollectionsMap = homeItemsMap.toImmutableMap(),
            isScreenInForeground = state.isScreenInForeground,
            playheads = state.playheads.toImmutableMap(),
            onHomeCollectionItemClicked = { clickedItem, containerPosition, collectionShortName ->
                setAction(HomeContract.HomeAction.ItemClicked(clickedItem, containerPosition, collectionShortName))
            },
            onHomePromotionalWidgetClicked = { clickedItem ->
                setAction(HomeContract.HomeAction.WidgetClicked(clickedItem))
            },
            onHomeItemLongClicked = { longClickedItem ->
                when (longClickedItem) {
                    is HomeCollectionItem -> setAction(HomeContract.HomeAction.ItemLongClicked(longClickedItem))
                }
            },
            onProgressCollectionItemsLoaded = { shortName, itemsPlaylistId ->
                setAction((HomeContract.HomeAction.ProgressItemsLoaded(shortName, itemsPlaylistId)))
            },
        )
}


// The top content padding depends on the phone display type of the first loaded collection.
@Composable
fun HomeCollections(
    homeCollections: LazyPagingItems<HomeCollection>,
    homeCollectionsMap: ImmutableMap<String, LazyPagingItems<HomeItem>>,
    playheads: ImmutableMap<String, List<Playhead>>,
    onHomeCollectionItemClicked: (
        clickedItem: HomeCollectionItem,
        containerPosition: Int,
        collectionShortName: String,
    ) -> Unit,
    onHomePromotionalWidgetClicked: (clickedItem: PromotionalWidget) -> Unit,
    onHomeItemLongClicked: (longClickedItem: HomeItem) -> Unit,
    onProgressCollectionItemsLoaded: (shortName: String, itemsPlaylistId: List<String>) -> Unit,
    isScreenInForeground: Boolean,
    modifier: Modifier = Modifier,
) {
    // The device type decides which display configuration is read for each row and whether the
    // mobile or tablet promotional widget is used.
    val configuration = LocalConfiguration.current
    val isPhone = with(configuration) { isPhone(getDeviceType(this)) }
    // Only items already loaded are read, so nothing is fetched here; while the list is empty this
    // is null and the regular top padding applies.
    val firstCollectionDisplayType = homeCollections.itemSnapshotList.items.firstOrNull()
        ?.displayConfiguration?.phone?.displayType

    val topContentPadding = if (firstCollectionDisplayType == DisplayType.SPOTLIGHT) {
        dimensionResource(id = R.dimen.home_collection_spotlight_first_top_padding)
    } else {
        dimensionResource(id = R.dimen.home_collection_top_padding)
    }
    val bottomContentPadding = dimensionResource(id = R.dimen.home_collection_bottom_padding)
    LazyColumn(
        modifier = modifier,
        contentPadding =
            PaddingValues(
                top = topContentPadding,
                bottom = bottomContentPadding,
            ),
    ) {
        // Rows are keyed by collection id, and the collection object itself serves as the content
        // type.
        items(
            count = homeCollections.itemCount,
            key =
                homeCollections.itemKey { item ->
                    item.id
                },
            contentType =
                homeCollections.itemContentType { item ->
                    item
                },
        ) { index ->
            val homeCollection = homeCollections[index]
            // Indexing a LazyPagingItems can trigger loading of nearby pages, and it returns null
            // for a placeholder, in which case the row draws nothing.
            if (homeCollection != null) {
                val collectionItems =
                    homeCollectionsMap[homeCollection.id]
                // True only when another row follows and this row's items are either not yet
                // mapped or not empty; with itemCount 3, index 2 gives false, and index 0 with an
                // empty item list also gives false.
                val collectionHasMoreItems = index + 1 < homeCollections.itemCount &&
                    (collectionItems == null || collectionItems.itemCount != 0)
                val displayConfigurations = homeCollection.displayConfiguration
                // Phone devices use the phone configuration and everything else uses the tablet
                // one; widget rows take neither.
                val displayConfiguration =
                    if (isPhone) displayConfigurations.phone else displayConfigurations.tablet

                // The collection type is checked before the display type, so a WIDGET collection
                // never reaches the display-type dispatch below.
                when (homeCollection.type) {
                    CollectionItemType.WIDGET -> {
                        // Only the first already-loaded item of the row is considered; if it is
                        // missing or is not a PromotionalWidget, the row renders nothing.
                        val promotionalWidget = collectionItems?.itemSnapshotList?.items?.firstOrNull()

                        // A smart cast to PromotionalWidget lets the widget composables receive
                        // the item directly.
                        if (promotionalWidget != null && promotionalWidget is PromotionalWidget) {
                            if (isPhone) {
                                MobilePromotionalWidget(
                                    clickAbleItem = promotionalWidget,
                                    onClick = onHomePromotionalWidgetClicked,
                                    hasMoreItems = collectionHasMoreItems,
                                )
                            } else {
                                TabletPromotionalWidget(
                                    clickAbleItem = promotionalWidget,
                                    onClick = onHomePromotionalWidgetClicked,
                                    hasMoreItems = collectionHasMoreItems,
                                )
                            }
                        }
                    }

                    else -> {
                        // PROGRESS, FOCUS and SPOTLIGHT get dedicated layouts and any other
                        // display type falls back to UniversalCollection; the item list passed
                        // down may be null when the map has no entry for this collection id.
                        when (displayConfiguration.displayType) {
                            // Playheads are looked up by short name rather than id and are null
                            // when none exist for the collection; loaded item ids are reported
                            // back through onProgressCollectionItemsLoaded.
                            DisplayType.PROGRESS -> ProgressCollection(
                                collectionShortName = homeCollection.shortName,
                                imageType = displayConfiguration.imageType,
                                collectionItemList = collectionItems,
                                onHomeItemClicked = onHomeCollectionItemClicked,
                                onHomeItemLongClicked = onHomeItemLongClicked,
                                onProgressCollectionItemsLoaded = onProgressCollectionItemsLoaded,
                                itemsPlayheads = playheads[homeCollection.shortName]?.toImmutableList(),
                                collectionHasMoreItems = collectionHasMoreItems,
                            )

                            // Gets the same inputs as the universal layout, including the has-more
                            // flag, but no playheads.
                            DisplayType.FOCUS -> FocusCollection(
                                collectionShortName = homeCollection.shortName,
                                imageType = displayConfiguration.imageType,
                                onHomeItemClicked = onHomeCollectionItemClicked,
                                onHomeItemLongClicked = onHomeItemLongClicked,
                                collectionItemList = collectionItems,
                                collectionHasMoreItems = collectionHasMoreItems,
                            )

                            // This is the only layout that receives isScreenInForeground, and the
                            // only non-widget one that is not given collectionHasMoreItems.
                            DisplayType.SPOTLIGHT -> SpotlightCollection(
                                collectionShortName = homeCollection.shortName,
                                imageType = displayConfiguration.imageType,
                                onHomeItemClicked = onHomeCollectionItemClicked,
                                onHomeItemLongClicked = onHomeItemLongClicked,
                                collectionItemList = collectionItems,
                                isScreenInForeground = isScreenInForeground,
                            )

                            else -> UniversalCollection(
                                collectionShortName = homeCollection.shortName,
                                imageType = displayConfiguration.imageType,
                                onHomeItemClicked = onHomeCollectionItemClicked,
                                onHomeItemLongClicked = onHomeItemLongClicked,
                                collectionItemList = collectionItems,
                                collectionHasMoreItems = collectionHasMoreItems,
                            )
                        }
                    }
                }
            }
        }
    }
}
