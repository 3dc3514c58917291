/*
 * Renders the my-list tab as a paged grid of posters over a primary-to-black vertical gradient. It
 * switches between a skeleton grid, an empty state and the real grid by reading the paging load
 * states. The device type sets one column count. That count is shared by the skeleton grid, the
 * row of skeletons shown while the next page loads, and the full-width footer, so all of them line
 * up. Taps on posters and on remove-all are wrapped in tracked clicks and sent to the caller as
 * contract actions through setAction. The confirmation dialog depends only on
 * state.showRemoveAllDialog, not on the button tap itself.
 */
package com.norrivan.presentation.myList.myListTab.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.core.datadogTracking.MyListTabTrackAction
import com.norrivan.presentation.myList.components.RemoveAllDialog
import com.norrivan.presentation.myList.myListTab.MyListTabContract
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background1

@Composable
fun MyListTabScreenContent(
    state: MyListTabContract.MyListTabState,
    setAction: (MyListTabContract.MyListTabAction) -> Unit,
    navigateToHome: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When state.items is null, this is null and every load-state check below sees null. The
    // skeleton and the empty state then stay hidden, because null equals no LoadState. The grid
    // stays visible, because null is not Loading, but the null guard inside leaves it with no
    // cells.
    val lazyMyListItems = state.items?.collectAsLazyPagingItems()
    val configuration = LocalConfiguration.current
    val deviceType = getDeviceType(configuration)
    // Phone gets 2 columns and portrait tablet gets 4. Any other device type falls to the else
    // branch and gets 6.
    val numberOfColumns =
        when (deviceType) {
            DeviceTypeInfo.PHONE -> 2
            DeviceTypeInfo.TABLET_PORTRAIT -> 4
            else -> 6
        }
    Box(
        contentAlignment = Alignment.TopStart,
        modifier =
            modifier
                .fillMaxSize()
                .background(
                    brush =
                        Brush.verticalGradient(
                            listOf(MaterialTheme.colorScheme.primary, Color.Black),
                        ),
                ).padding(horizontal = dimensionResource(R.dimen.my_list_padding)),
    ) {
        // The skeleton shows while the first load or a refresh is running. It also shows while
        // prepend still reports NotLoading without having reached the start of the data.
        val showSkeleton =
            (lazyMyListItems?.loadState?.refresh == LoadState.Loading) || (
                lazyMyListItems?.loadState?.prepend ==
                    LoadState.NotLoading(endOfPaginationReached = false)
            )
        AnimatedVisibility(
            visible = showSkeleton,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            MyListSkeleton(
                numberOfColumns,
                Modifier.padding(top = dimensionResource(R.dimen.my_list_padding)),
            )
        }

        // The empty state needs the end of the data to have been reached and zero items. Smart
        // casting makes itemCount safe to read here, because the first comparison can only be true
        // when lazyMyListItems is non-null.
        val showEmptyScreen =
            (lazyMyListItems?.loadState?.append == LoadState.NotLoading(true)) && (lazyMyListItems.itemCount == 0)

        AnimatedVisibility(
            visible = showEmptyScreen,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            MyListTabEmptyState(
                onBrowseClicked = navigateToHome,
            )
        }
        // The grid is visible whenever refresh is not Loading, so it fades in as the refresh
        // skeleton fades out.
        AnimatedVisibility(
            visible = (lazyMyListItems?.loadState?.refresh != LoadState.Loading),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(numberOfColumns),
                horizontalArrangement = Arrangement.Center,
                contentPadding = PaddingValues(top = dimensionResource(R.dimen.my_list_padding)),
            ) {
                if (lazyMyListItems != null) {
                    items(
                        count = lazyMyListItems.itemCount,
                    ) { index ->
                        val item = lazyMyListItems[index]
                        // A null entry, such as a placeholder that has not loaded yet, leaves its
                        // cell empty instead of drawing a poster.
                        item?.let {
                            MyListItem(
                                item = it,
                                index = index,
                                onItemClicked = {
                                    setAction(
                                        MyListTabContract.MyListTabAction.ItemClicked(item, index),
                                    )
                                },
                            )
                        }
                    }
                    // while the next page is loading (append) show a row of loading skeletons
                    if (lazyMyListItems.loadState.append == LoadState.Loading) {
                        // One skeleton per column fills exactly one grid row. For example, a
                        // portrait tablet gets 4 skeletons, matching its 4 columns.
                        repeat(numberOfColumns) {
                            item {
                                MyListSkeletonItem()
                            }
                        }
                    }
                    // Spanning all columns forces this footer onto its own full row, below
                    // whatever partial row the items end on.
                    item(span = { GridItemSpan(numberOfColumns) }) {
                        // The remove-all button appears only after the last page has loaded and
                        // the list is not empty, which is the reverse of the empty-state rule on
                        // item count. In every other case the footer cell is composed but left
                        // empty.
                        if (lazyMyListItems.loadState.append == LoadState.NotLoading(true) && lazyMyListItems.itemCount != 0) {
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment =
                                    if (isPhone(deviceType)) {
                                        // Phones center the button, while wider layouts align it
                                        // to the start edge.
                                        Alignment.CenterHorizontally
                                    } else {
                                        Alignment.Start
                                    },
                            ) {
                                VerticalSpacer24dp()
                                // remove all button that only appears for the last page
                                EpixButton(
                                    text = stringResource(id = R.string.my_list_remove_all),
                                    modifier =
                                        Modifier
                                            .padding(
                                                dimensionResource(R.dimen.my_list_item_padding),
                                            ),
                                    startDrawable = R.drawable.ic_remove_from_queue,
                                    doOnClick =
                                        trackClick(
                                            MyListTabTrackAction.REMOVE_ALL.value,
                                            attributes =
                                                mapOf(
                                                    "item_details" to mapOf("item_count" to lazyMyListItems.itemCount),
                                                ),
                                            onClick = { setAction(MyListTabContract.MyListTabAction.RemoveAllClicked) },
                                        ),
                                    enabledTextColor = background1,
                                    backgroundColor = accent2,
                                )
                                VerticalSpacer24dp()
                            }
                        }
                    }
                    // This trailing cell uses the navigation bar inset as its height, so the last
                    // row can scroll clear of the system bar.
                    item { Spacer(Modifier.navigationBarsPadding()) }
                }
            }
        }
    }
    // The dialog sits outside the Box and reads only the state flag. It closes only when that flag
    // becomes false again.
    if (state.showRemoveAllDialog) {
        // Confirm and dismiss each log their own tracked action name before sending
        // RemoveAllConfirmed or DialogDismissed.
        RemoveAllDialog(
            text = stringResource(R.string.my_list_remove_all_from_my_list_message),
            onConfirmButtonAction =
                trackClick(
                    MyListTabTrackAction.REMOVE_ALL_MODAL.value,
                    onClick = { setAction(MyListTabContract.MyListTabAction.RemoveAllConfirmed) },
                ),
            onDismissButtonAction =
                trackClick(
                    MyListTabTrackAction.REMOVE_ALL_CANCEL_MODAL.value,
                    onClick = { setAction(MyListTabContract.MyListTabAction.DialogDismissed) },
                ),
        )
    }
}

/**
 * Draws one poster cell. Before onItemClicked runs, the tap is throttled and tracked with the
 * item's id, title, type and grid index.
 */
@Composable
private fun MyListItem(
    item: MyListCollectionItem,
    index: Int,
    onItemClicked: () -> Unit,
) {
    // The padding is applied twice, so the bottom gets double the item padding, which spaces the
    // rows apart. The 2:3 ratio matches the skeleton cells, so swapping a skeleton for a poster
    // keeps the cell size.
    MediaImage(
        item.images.poster.image2By3.medium,
        0.dp,
        modifier =
            Modifier
                .padding(dimensionResource(R.dimen.my_list_item_padding))
                .padding(bottom = dimensionResource(R.dimen.my_list_item_padding))
                .throttledClickable(
                    onClick =
                        trackClick(
                            MyListTabTrackAction.ITEM.value,
                            attributes =
                                mapOf(
                                    "item_details" to
                                        mapOf(
                                            "id" to item.id,
                                            "title" to item.title,
                                            "type" to item.type,
                                            "index" to index,
                                        ),
                                ),
                            onClick = onItemClicked,
                        ),
                ),
        contentDescription = item.title,
        aspectRatio = 2f / 3f,
    )
}

/**
 * Fills three rows of placeholders. On a phone that is 2 × 3 = 6 cells, and on a portrait tablet 4
 * × 3 = 12.
 */
@Composable
private fun MyListSkeleton(
    numberOfColumns: Int,
    modifier: Modifier = Modifier,
) {
    LazyVerticalGrid(
        modifier = modifier,
        columns = GridCells.Fixed(numberOfColumns),
    ) {
        items(
            count = numberOfColumns * 3,
            itemContent = { MyListSkeletonItem() },
        )
    }
}

/**
 * Uses the same padding and 2:3 ratio as a poster cell without its extra bottom padding. The
 * skeleton is also used inside the real grid for the append-loading row.
 */
@Composable
internal fun MyListSkeletonItem() {
    EpixSkeleton(
        Modifier
            .padding(dimensionResource(R.dimen.my_list_item_padding))
            .aspectRatio(2f / 3f),
    )
}
