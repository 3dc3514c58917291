/*
 * Renders the search results screen as a gradient-backed column that shows one of three things: a
 * shimmering placeholder grid, an empty-state message, or a fixed-column grid of posters from the
 * paged search results held in state. The column count comes from the device type and is shared by
 * the real grid and the placeholder grid. A title built from the first loaded item's collection
 * title spans a full row above the posters. Each poster routes click and long click through
 * Datadog tracking wrappers before sending ItemClick or ItemLongClick to setAction, and a new
 * paging source resets the scroll to the top.
 */
package com.norrivan.presentation.search.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.SearchError
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImage
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.SearchTrackAction
import com.norrivan.presentation.search.SearchContract
import com.norrivan.presentationcommon.search.model.SearchItem
import com.norrivan.presentationcommon.theme.accent2

@Composable
fun SearchScreenContent(
    state: SearchContract.SearchState,
    modifier: Modifier = Modifier,
    setAction: (SearchContract.SearchAction) -> Unit
) {
    val configuration = LocalConfiguration.current
    val deviceType = getDeviceType(configuration = configuration)
    // Phones get 3 columns, portrait tablets 4, and every other device type 5.
    val numberOfColumns = when (deviceType) {
        DeviceTypeInfo.PHONE -> 3
        DeviceTypeInfo.TABLET_PORTRAIT -> 4
        else -> 5
    }
    // This fixed height is added to the top padding of each branch, so the first row always starts
    // at least 56 dp down.
    val topAppBarHeight = 56.dp
    // When this is null, loadState is also null, so unless state.isLoading is set, the grid branch
    // renders only the title row.
    val searchItems = state.searchItems?.collectAsLazyPagingItems()
    val gridState = rememberLazyGridState()
    val errorMessage = ""
    // The title comes from the first item in the current snapshot and falls back to empty when
    // nothing is loaded or collectionTitle is null.
    var title =
        searchItems?.itemSnapshotList?.items?.firstOrNull()?.collectionTitle?.lowercase()
            ?: ""
    // Capitalize only the first letter of the collection title
    if (title.isNotEmpty()) {
        // For example, "TOP PICKS" is lowercased to "top picks" and then becomes "Top picks".
        title = title[0].toString().uppercase() + title.substring(1)
    }

    // This reruns whenever the searchItems reference changes and jumps to index 0 with offset 0,
    // so a new result set never opens mid-scroll.
    LaunchedEffect(searchItems) {
        gridState.scrollToItem(0, 0)
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(MaterialTheme.colorScheme.primary, Color.Black)
                    )
                )
                .padding(
                    horizontal = dimensionResource(id = R.dimen.search_screen_horizontal_padding)
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val loadState = searchItems?.loadState?.refresh
            // Only the refresh state is checked, so loading later pages keeps the grid visible;
            // state.isLoading forces the skeleton even when paging is idle.
            if (loadState is LoadState.Loading || state.isLoading) {
                SearchScreenSkeleton(numberOfColumns, topAppBarHeight)
            } else if (loadState is LoadState.Error) {
                val error = loadState.error
                // Only a SearchError contributes its own message; any other throwable falls back
                // to errorMessage.
                SearchScreenEmptyState(
                    if (error is SearchError) error.message else errorMessage,
                    modifier = Modifier.padding(top = topAppBarHeight)
                )
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(numberOfColumns),
                    state = gridState,
                    contentPadding = PaddingValues(
                        top = topAppBarHeight + dimensionResource(id = R.dimen.search_screen_title_top_padding),
                        bottom = 16.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Spanning all columns gives the title its own row, whatever the column count.
                    item(span = { GridItemSpan(numberOfColumns) }) {
                        SearchTitle(title)
                    }
                    if (searchItems != null) {
                        // Reading searchItems[index] lets the paging library fetch further pages
                        // as the user nears the end; null placeholders render nothing in their
                        // cell.
                        items(searchItems.itemCount) { index ->
                            val item = searchItems[index]
                            if (item != null) {
                                // Only the click action carries the index; the long-click action
                                // passes just the item.
                                SearchItem(
                                    item = item,
                                    index = index,
                                    onSearchItemClick = { setAction(SearchContract.SearchAction.ItemClick(item, index)) },
                                    onSearchItemLongClick = { setAction(SearchContract.SearchAction.ItemLongClick(item)) }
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
private fun SearchScreenSkeleton(
    numberOfColumns: Int,
    topAppBarHeight: Dp,
    modifier: Modifier = Modifier
) {
    // The padding and spacing match the real grid, so swapping between the two does not shift the
    // layout.
    LazyVerticalGrid(
        columns = GridCells.Fixed(numberOfColumns),
        modifier = modifier,
        contentPadding = PaddingValues(
            top = dimensionResource(id = R.dimen.search_screen_title_top_padding) + topAppBarHeight,
            bottom = 16.dp
        ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item(span = { GridItemSpan(numberOfColumns) }) {
            ShimmeringBox(
                modifier = Modifier
                    .width(200.dp)
                    .height(30.dp)
                    .padding(vertical = 4.dp)
            )
        }

        // This fills five rows of placeholders, for example 3 × 5 = 15 boxes on a phone.
        items(count = numberOfColumns * 5) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The 2:3 ratio matches the poster shape used in SearchItem.
                ShimmeringBox(
                    modifier = Modifier
                        .width(dimensionResource(id = R.dimen.search_item_width)),
                    aspectRatio = 2 / 3f
                )
            }
        }
    }
}

@Composable
private fun SearchTitle(title: String) {
    // The dp resources are reused by numeric value as sp, so a 20 dp resource becomes 20.sp and
    // scales with the user's font size.
    Text(
        text = title,
        color = accent2,
        style = MaterialTheme.typography.titleMedium.copy(
            fontSize = dimensionResource(R.dimen.search_screen_title_text_size).value.sp,
            lineHeight = dimensionResource(R.dimen.search_screen_title_line_height).value.sp
        )
    )
}

@Composable
private fun SearchItem(
    item: SearchItem,
    index: Int,
    onSearchItemClick: () -> Unit,
    onSearchItemLongClick: () -> Unit
) {
    // trackClick returns a lambda that records a Datadog action with the item_details map and then
    // calls onSearchItemClick.
    val itemClick = trackClick(
        targetName = SearchTrackAction.ITEM.value,
        attributes = mapOf(
            "item_details" to mapOf(
                "id" to item.id,
                "title" to item.title,
                "type" to item.type,
                "collection_title" to item.collectionTitle,
                "index" to index
            )
        ),
        onClick = onSearchItemClick
    )
    // The attributes are the same as for a tap, but they are logged under the HARD_PRESS target
    // and forward to onSearchItemLongClick.
    val itemHardPress = trackClick(
        targetName = SearchTrackAction.HARD_PRESS.value,
        attributes = mapOf(
            "item_details" to mapOf(
                "id" to item.id,
                "title" to item.title,
                "type" to item.type,
                "collection_title" to item.collectionTitle,
                "index" to index
            )
        ),
        onClick = onSearchItemLongClick
    )

    // Clipping comes before combinedClickable, so the touch ripple follows the rounded corners of
    // the medium 2:3 poster.
    MediaImage(
        url = item.images.poster.image2By3.medium,
        width = dimensionResource(id = R.dimen.search_item_width),
        modifier = Modifier
            .clip(RoundedCornerShape(dimensionResource(R.dimen.default_rounded_corner_size)))
            .combinedClickable(
                onLongClick = itemHardPress,
                onClick = itemClick
            ),
        aspectRatio = 2 / 3f
    )
}
