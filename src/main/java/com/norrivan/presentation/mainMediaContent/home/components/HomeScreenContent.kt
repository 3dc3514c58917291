/*
 * Renders the home feed from paged data. HomeScreenContent collects the state's paging flows into
 * LazyPagingItems, shows a skeleton during the first load, and otherwise hands everything to
 * HomeCollections. HomeCollections builds a LazyColumn with one row per HomeCollection. Each row
 * is matched by id to its own paged item list and drawn by the composable picked from its type and
 * its phone or tablet display settings. User events go back up through callbacks, which
 * HomeScreenContent wraps into HomeAction values for setAction.
 */
package com.norrivan.presentation.mainMediaContent.home.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.model.MediaContentCollectionItem
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.domain.model.Playhead
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.domain.model.WidgetItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.HomeTrackAction
import com.norrivan.presentation.mainMediaContent.components.FocusCollection
import com.norrivan.presentation.mainMediaContent.components.MainMediaScreenSkeleton
import com.norrivan.presentation.mainMediaContent.components.ProgressCollection
import com.norrivan.presentation.mainMediaContent.components.SpotlightCollection
import com.norrivan.presentation.mainMediaContent.components.TopTenCollection
import com.norrivan.presentation.mainMediaContent.components.UniversalCollection
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeAction
import com.norrivan.presentation.mainMediaContent.home.HomeContract.HomeState
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap

@Composable
fun HomeScreenContent(
    state: HomeState,
    setAction: (HomeAction) -> Unit,
) {
    // Collects the list of collections as paged items, remembered across recompositions, so rows
    // update as pages load.
    val homeCollections = state.homeCollections.collectAsLazyPagingItems()

    // Collects each collection's item flow separately; mapValues keeps the keys, which
    // HomeCollections looks up by HomeCollection.id.
    val homeMapPagingItems = state.mediaContentItems
        .mapValues { homePromotionalItem ->
            homePromotionalItem.value.collectAsLazyPagingItems()
        }

    // The skeleton needs both a loading refresh and a state that was never initialized. A later
    // refresh after the first load therefore keeps the existing list on screen instead of falling
    // back to the skeleton.
    if (homeCollections.loadState.refresh is LoadState.Loading && !state.wasInitialized) {
        MainMediaScreenSkeleton()
    } else {
        // Adapts the typed callbacks of HomeCollections into HomeAction values, so HomeCollections
        // stays unaware of the screen contract.
        HomeCollections(
            homeCollections = homeCollections,
            homeCollectionsMap = homeMapPagingItems.toImmutableMap(),
            playheads = state.playheads.toImmutableMap(),
            onHomeCollectionItemClicked = { item, position, collectionShortName, tag ->
                setAction(HomeAction.ItemClicked(item, position, collectionShortName, tag))
            },
            onHomePromotionalWidgetClicked = {
                setAction(HomeAction.WidgetClicked(it as WidgetItem))
            },
            onItemLongClicked = { item, position ->
                if (item is MediaContentCollectionItem) {
                    // Long-clicks on any MediaContentItem that is not a MediaContentCollectionItem
                    // are dropped here without sending an action.
                    setAction(HomeAction.ItemLongClicked(item, position))
                }
            },
            onProgressCollectionItemsLoaded = { collectionShortName, listIds ->
                setAction(HomeAction.ProgressItemsLoaded(collectionShortName, listIds))
            },
            isScreenInForeground = state.isScreenInForeground,
            shouldExpandAi = { shouldExpand ->
                setAction(HomeAction.ShouldExpandAiButton(shouldExpand))
            },
            shouldShowAiButton = state.shouldShowAiButton
        )
    }
}

/**
 * Lays out all home collections in one vertical list. Each row's paged items come from
 * homeCollectionsMap by collection id, and each row's playheads come from playheads by collection
 * shortName.
 */
@Composable
fun HomeCollections(
    homeCollections: LazyPagingItems<HomeCollection>,
    homeCollectionsMap: ImmutableMap<String, LazyPagingItems<MediaContentItem>>,
    playheads: ImmutableMap<String, List<Playhead>>,
    onHomeCollectionItemClicked: (
        mediaContentCollectionItem: MediaContentCollectionItem, mediaContentPosition: Int, collectionShortName: String, ctaType: String
    ) -> Unit,
    onHomePromotionalWidgetClicked: (promotionalWidget: PromotionalWidget) -> Unit,
    onItemLongClicked: (mediaContentCollectionItem: MediaContentItem, mediaContentPosition: Int) -> Unit,
    onProgressCollectionItemsLoaded: (
        collectionShortName: String,
        listIds: List<String>
    ) -> Unit,
    isScreenInForeground: Boolean,
    shouldExpandAi: (shouldExpand: Boolean) -> Unit,
    shouldShowAiButton: Boolean,
    modifier: Modifier = Modifier
) {
    // Reads the device type from the current configuration; this choice later picks phone or
    // tablet display settings and the widget variant.
    val isPhone = isPhone(getDeviceType(LocalConfiguration.current))

    // itemSnapshotList holds only loaded items, so before the first page arrives this is null and
    // the default top padding applies.
    val firstCollection = homeCollections.itemSnapshotList.items.firstOrNull()

    // Only the phone display configuration of the first collection is checked, so it decides the
    // spotlight top padding on tablets too.
    val topPadding = if (firstCollection?.
        displayConfiguration?.
        phone?.
        displayType == DisplayType.SPOTLIGHT) {
        dimensionResource(R.dimen.main_media_collection_spotlight_first_top_padding)
    } else {
        dimensionResource(R.dimen.main_media_collection_top_padding)
    }

    // Collapse the AI button while the list is touched, expand it again on release
    val pointerInput = if (shouldShowAiButton) {
        // With Unit as key, the pointer coroutine starts once and is not restarted on
        // recomposition; it is removed when shouldShowAiButton turns false.
        Modifier.pointerInput(Unit) {
            // Events are awaited without being consumed, so the LazyColumn still scrolls normally
            // while they are observed.
            awaitPointerEventScope {
                // Runs until the pointerInput coroutine is cancelled, which happens when the
                // modifier leaves composition.
                while (true) {
                    val pointer = awaitPointerEvent()
                    // Any finger still down counts as dragging. A press or move gives
                    // shouldExpandAi(false), and the release event, where no pointer is pressed,
                    // gives shouldExpandAi(true). The callback fires on every event, so the same
                    // value can repeat many times.
                    val dragging = pointer.changes.any { it.pressed }
                    shouldExpandAi(!dragging)
                }
            }
        }
    } else {
        // Without the AI button, no pointer handler is attached to the list.
        Modifier
    }

    LazyColumn(
        modifier = modifier
            .then(pointerInput),
        contentPadding = PaddingValues(
            start = 0.dp,
            top = topPadding,
            end = 0.dp,
            bottom = dimensionResource(R.dimen.main_media_collection_bottom_padding)
        )
    ) {
        // itemKey and itemContentType supply paging placeholder values for rows that are not yet
        // loaded. The whole HomeCollection serves as the content type, so slots are reused only
        // between rows whose collections compare equal.
        items(
            count = homeCollections.itemCount,
            key = homeCollections.itemKey {
                // Collection ids act as LazyColumn keys, so they must be unique among loaded
                // collections or the list throws on a duplicate key.
                it.id
            },
            contentType = homeCollections.itemContentType {
                it
            },
            itemContent = { index ->
                val homeCollection = homeCollections[index]
                if (homeCollection != null) {
                    // Null when the state holds no item flow for this collection id; the
                    // collection composables receive that null as given.
                    val collectionItems = homeCollectionsMap[homeCollection.id]
                    // Padding applies to every row except the last, and only when the row has no
                    // list or a non-empty list. With 5 collections, index 4 gives 5 < 5, so no
                    // padding. A list still reporting 0 items, including one not yet loaded, also
                    // gets none.
                    val separatorVisible = index + 1 < (homeCollections.itemCount) &&
                        (collectionItems == null || collectionItems.itemCount != 0)
                    val displayConfiguration = homeCollection.displayConfiguration

                    when(homeCollection.type) {
                        // A widget row draws only the first loaded item, and only if it is a
                        // PromotionalWidget; otherwise the row emits nothing and takes no space.
                        CollectionItemType.WIDGET -> {
                            val promotionalWidget  = collectionItems?.itemSnapshotList?.items?.firstOrNull() as? PromotionalWidget
                            if (promotionalWidget != null) {
                                // Phones and tablets get separate widget composables with the same
                                // click callback and padding rule.
                                if (isPhone) {
                                    MobilePromotionalWidget(widget = promotionalWidget, onPromotionalWidgetClicked = onHomePromotionalWidgetClicked , shouldAddPadding = separatorVisible)
                                } else {
                                    TabletPromotionalWidget(promotionalWidget = promotionalWidget, onPromotionalWidgetClicked = onHomePromotionalWidgetClicked , shouldAddPadding = separatorVisible)
                                }
                            }
                        }
                        else -> {
                            // Non-widget rows take their display type and image type from the
                            // settings for the current device class.
                            val displaySettings = if (isPhone) {
                                displayConfiguration.phone
                            } else {
                                displayConfiguration.tablet
                            }

                            when (displaySettings.displayType) {
                                DisplayType.PROGRESS -> {
                                    // Playheads are looked up by shortName rather than id; a
                                    // collection with no entry passes null.
                                    val playheadsList = playheads[homeCollection.shortName]?.toImmutableList()

                                    // Only the progress row gets onProgressCollectionItemsLoaded,
                                    // which reaches the screen as HomeAction.ProgressItemsLoaded
                                    // with the collection's shortName.
                                    ProgressCollection(
                                        collectionShortName = homeCollection.shortName,
                                        collectionItems = collectionItems,
                                        onItemClicked = onHomeCollectionItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        onProgressCollectionItemsLoaded = onProgressCollectionItemsLoaded,
                                        shouldAddPadding = separatorVisible,
                                        imageType = displaySettings.imageType,
                                        itemsPlayheads = playheadsList,
                                        datadogClickActionName = HomeTrackAction.PROGRESS_ITEM.value,
                                        datadogLongClickActionName = HomeTrackAction.HARD_PRESS.value
                                    )
                                }

                                DisplayType.FOCUS -> {
                                    FocusCollection(
                                        collectionShortName = homeCollection.shortName,
                                        imageType = displaySettings.imageType,
                                        collectionItems = collectionItems,
                                        onItemClicked = onHomeCollectionItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        shouldAddPadding = separatorVisible,
                                        datadogClickActionName = HomeTrackAction.ITEM.value,
                                        datadogLongClickActionName = HomeTrackAction.HARD_PRESS.value
                                    )
                                }

                                // Spotlight receives no shouldAddPadding; it gets the foreground
                                // flag instead and is clipped to 8dp rounded corners.
                                DisplayType.SPOTLIGHT -> {
                                    SpotlightCollection(
                                        isScreenInForeground = isScreenInForeground,
                                        collectionShortName = homeCollection.shortName,
                                        items = collectionItems,
                                        onItemClicked = onHomeCollectionItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        imageType = displaySettings.imageType,
                                        datadogClickActionName = HomeTrackAction.ITEM.value,
                                        datadogLongClickActionName = HomeTrackAction.HARD_PRESS.value,
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(8.dp))
                                    )
                                }

                                // Top-ten rows share the same click, long-click and tracking names
                                // as focus and universal rows; only progress rows use the
                                // PROGRESS_ITEM click name.
                                DisplayType.TOP_TEN -> {
                                    TopTenCollection(
                                        collectionShortName = homeCollection.shortName,
                                        imageType = displaySettings.imageType,
                                        collectionItems = collectionItems,
                                        onItemClicked = onHomeCollectionItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        shouldAddPadding = separatorVisible,
                                        datadogClickActionName = HomeTrackAction.ITEM.value,
                                        datadogLongClickActionName = HomeTrackAction.HARD_PRESS.value
                                    )
                                }

                                else -> {
                                    // Fallback for every display type not matched above.
                                    UniversalCollection(
                                        collectionShortName = homeCollection.shortName,
                                        imageType = displaySettings.imageType,
                                        collectionItems = collectionItems,
                                        onItemClicked = onHomeCollectionItemClicked,
                                        onItemLongClicked = onItemLongClicked,
                                        shouldAddPadding = separatorVisible,
                                        datadogClickActionName = HomeTrackAction.ITEM.value,
                                        datadogLongClickActionName = HomeTrackAction.HARD_PRESS.value
                                    )
                                }
                            }
                        }
                    }
                }
            })
    }
}
