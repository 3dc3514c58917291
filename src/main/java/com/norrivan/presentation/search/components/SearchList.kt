/*
 * Renders paged search results over a vertical gradient from the theme's primary colour to black.
 * It stacks three layers in one Box and picks among them by the Paging load state. A skeleton
 * shows while a refresh is loading. An empty-state message shows once appending has reached the
 * end with no items. Otherwise a fading list shows each loaded item as a card with a divider, plus
 * a footer spinner during appends. Card clicks become SearchContract.SearchAction.ItemClicked and
 * go to setAction, so the caller decides what a click does.
 */
package com.norrivan.presentation.search.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemContentType
import androidx.paging.compose.itemKey

import com.norrivan.presentation.R
import com.norrivan.presentation.components.EmptyState
import com.norrivan.presentation.components.mediaList.MediaItem
import com.norrivan.presentation.components.mediaList.MediaItemCard
import com.norrivan.presentation.components.mediaList.MediaItemDivider
import com.norrivan.presentation.components.mediaList.MediaListSkeleton
import com.norrivan.presentation.components.mediaList.Orientation
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.search.SearchContract

import java.util.Date

/**
 * When searchItems is null, every load-state check compares against null. The skeleton, empty
 * state and footer spinner then stay hidden, while the list layer is visible but has no rows. The
 * modifier parameter reaches only the LazyColumn; the Box always fills the available size with its
 * own gradient background.
 */
@Composable
fun SearchList(
    searchItems: LazyPagingItems<MediaItem>?,
    setAction: (SearchContract.SearchAction) -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        MaterialTheme.colors.primary,
                        Color.Black
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {

        // Shown only while refresh is Loading, which is the exact negation of the list's
        // visibility condition below. The skeleton and the list therefore swap rather than
        // coexist, apart from the brief fade of the list.
        MediaListSkeleton(
            isLoading = searchItems?.loadState?.refresh == LoadState.Loading,
            false,
            10,
            modifier = Modifier.padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
        )

        // NotLoading(true) is compared by value, so this matches only when append has reached the
        // end of pagination. Combined with an itemCount of 0, that means the search finished with
        // no results.
        EmptyState(
            showError = searchItems?.loadState?.append == LoadState.NotLoading(true) && searchItems?.itemCount == 0,
            text = stringResource(R.string.search_no_result_text),
            modifier = Modifier.padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
        )

        AnimatedVisibility(
            visible = searchItems?.loadState?.refresh != LoadState.Loading,
            enter = fadeIn(),
            exit = fadeOut(),
            content = {
                LazyColumn(
                    modifier = modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        top = dimensionResource(id = R.dimen.general_fragment_top_padding_top_bar)
                    )
                ) {
                    // Keys come from item ids, so Compose keeps each card's identity as pages
                    // load, and ids among loaded items must be unique. itemKey supplies a
                    // placeholder key for slots whose item is not yet loaded.
                    searchItems?.let { items ->
                        items(
                            count = items.itemCount,
                            key = items.itemKey { it.id },
                            contentType = items.itemContentType { it },
                        ) { index ->
                            val item = items[index]
                            // Reading items[index] notifies Paging of the access, which can start
                            // loading the next page near the end. A null slot is a placeholder and
                            // draws nothing, neither card nor divider.
                            if (item != null) {
                                // The card reports the clicked item and its index, and both are
                                // forwarded unchanged into ItemClicked. The index is therefore the
                                // row's position in the paged list.
                                MediaItemCard(
                                    item = item,
                                    index = index,
                                    onItemClicked = { clickedItem, clickedItemIndex ->
                                        setAction(
                                            SearchContract.SearchAction.ItemClicked(
                                                item = clickedItem,
                                                index = clickedItemIndex
                                            )
                                        )
                                    },
                                    isEditing = false,
                                    isSelected = false,
                                )
                                // A divider follows every loaded card, including the last one
                                // before the footer.
                                MediaItemDivider()
                            }
                        }
                    }
                    // Footer indicator while the next page is being appended
                    item {
                        // The footer row is always part of the list, but the spinner fades in only
                        // while append is Loading, that is, while a further page is being fetched.
                        // The initial load is covered by the skeleton instead.
                        AnimatedVisibility(
                            visible = searchItems?.loadState?.append == LoadState.Loading,
                            enter = fadeIn(),
                            exit = fadeOut(),
                            content = {
                                CircularProgressIndicator(
                                    color = MaterialTheme.colors.onPrimary,
                                    strokeWidth = 2.dp,
                                    modifier = Modifier.size(32.dp)
                                )
                            }
                        )
                    }
                }
            }
        )
    }
}

/**
 * Builds a fixed list of MediaItem values directly, without paging, so keys, load states, the
 * skeleton and the empty state are not exercised. Every card gets index 0 and a click handler that
 * does nothing.
 */
@Composable
@Preview
fun SearchListPreview() {
    // Wrapping in EpixTheme makes MaterialTheme.colors resolve to the app theme, so the spinner
    // colour matches the real screen.
    EpixTheme {
        LazyColumn() {
            items(
                listOf(
                    MediaItem(
                        id = 1897308385561804676,
                        name = "Sample video 1",
                        thumbnailUrl = "https://media.example/thumbnails/sample-1.jpg",
                        largeThumbnailUrl = "https://media.example/thumbnails/sample-1.jpg",
                        averageNote = 0.0,
                        duration = 7555,
                        views = 256123,
                        orientation = Orientation.HORIZONTAL,
                        tags = listOf("model"),
                        date = Date(1652322833000),
                        url = "https://videos.example/video/sample-1/"
                    ),
                    MediaItem(
                        id = 1897308385561804676,
                        name = "Sample video 2",
                        thumbnailUrl = "https://media.example/thumbnails/sample-1.jpg",
                        largeThumbnailUrl = "https://media.example/thumbnails/sample-1.jpg",
                        averageNote = 0.0,
                        duration = 7555,
                        views = 256123,
                        orientation = Orientation.HORIZONTAL,
                        tags = listOf("model"),
                        date = Date(1652322833000),
                        url = "https://google.com"
                    ),
                    MediaItem(
                        id = 2425699768800060530,
                        name = "Sample video 3",
                        thumbnailUrl = "https://media.example/thumbnails/sample-3.jpg",
                        largeThumbnailUrl = "https://media.example/thumbnails/sample-3.jpg",
                        averageNote = 0.0,
                        duration = 2032,
                        views = 662,
                        orientation = Orientation.HORIZONTAL,
                        tags = listOf("couple", "bride"),
                        date = Date(),
                        url = "https://google.com"
                    ),
                )
            ) { item ->
                MediaItemCard(
                    item = item,
                    index = 0,
                    onItemClicked = { clickedItem, clickedItemIndex -> },
                )
                MediaItemDivider()
            }
            item {
                // The footer spinner is shown unconditionally here, only to preview how it looks
                // after the last card.
                CircularProgressIndicator(
                    color = MaterialTheme.colors.onPrimary,
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(32.dp)
                )
            }
        }
    }
}
