/*
 * Renders a paged originals collection as a grid whose column count depends on device type. A
 * skeleton fades in while the list is loading, and a genre picker dialog appears when the state
 * asks for one. The state's paging flow is collected into lazy paging items, and their load states
 * decide which of the two overlaid layers is visible. Item clicks, genre choices and dialog
 * dismissal are all sent back through setAction rather than handled here. The span and column
 * helpers below share the same phone-versus-other split, so tablets get two columns with widened
 * first and trailing items.
 */
package com.norrivan.presentation.originals.components

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.genres.components.GenresDialog
import com.norrivan.presentation.originals.OriginalsContract.OriginalsAction
import com.norrivan.presentation.originals.OriginalsContract.OriginalsState
import kotlinx.collections.immutable.toImmutableList

private const val PHONE_NUMBER_OF_COLUMNS = 1
private const val TABLET_NUMBER_OF_COLUMNS = 2
private const val ALL_SPANS_OCCUPIED_PHONE = 1
private const val ALL_SPANS_OCCUPIED_TABLET = 2
private const val HALF_SPANS_OCCUPIED_TABLET = 1

@Composable
fun OriginalsScreenContent(
    state: OriginalsState,
    setAction: (OriginalsAction) -> Unit,
    modifier: Modifier = Modifier
) {

    val configuration = LocalConfiguration.current

    val originals = state.originals
    // Null until the state holds a flow; every use below checks for null before reading load
    // states or items.
    val pagingItems = originals?.collectAsLazyPagingItems()
    val deviceType = configuration.getDeviceType()

    val numberOfColumns = configuration.buildOriginalsNumberOfColumns()
    val isPhone = configuration.getDeviceType().isPhone()
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The skeleton shows during the first refresh, before any flow exists, or while prepend
        // has not reached its end. It and the grid sit in the same Box, so both layers can be
        // visible at once.
        AnimatedVisibility(
            visible = pagingItems?.loadState?.refresh == LoadState.Loading ||
                    pagingItems == null ||
                    pagingItems.loadState.prepend == LoadState.NotLoading(endOfPaginationReached = false),
            modifier = Modifier.padding(
                top = dimensionResource(id = R.dimen.originals_collection_top_padding),
                bottom = dimensionResource(id = R.dimen.originals_collection_bottom_padding)
            ),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            OriginalsSkeleton(
                numberOfColumns,
                deviceType
            )
        }

        // Only the refresh state hides the grid, so it stays shown during appends and prepends.
        AnimatedVisibility(
            visible = !(pagingItems?.loadState?.refresh == LoadState.Loading),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(numberOfColumns),
                contentPadding = PaddingValues(
                    top = dimensionResource(id = R.dimen.originals_fragment_top_padding),
                    bottom = dimensionResource(id = R.dimen.originals_collection_bottom_padding)
                )
            ) {
                pagingItems?.let {
                    // Each grid position is the paging index, and it is passed to both the span
                    // lambda and the click action.
                    items(
                        count = it.itemCount,
                        span = { key ->
                            GridItemSpan(buildGridItemSpanForOriginals(deviceType, key, it.itemCount))
                        }
                    ) { key ->
                        val item = pagingItems[key]
                        // Placeholders that are not yet loaded come back as null and draw nothing
                        // in their cell.
                        item?.let {
                            OriginalsItem(item) { id, type ->
                                setAction(OriginalsAction.ItemClicked(id, type, key))
                            }
                        }
                    }

                    // Footer cells are added after the items and inside the null check, so no
                    // footer exists without paging data.
                    loadingFooterForOriginals(numberOfColumns, pagingItems)
                }
                item { }
            }
        }
        // Choosing or dismissing only reports an action, so the dialog closes only once the state
        // clears displayGenresDialog.
        if (state.displayGenresDialog) {
            GenresDialog(
                genres = state.genres.toImmutableList(),
                currentGenre = state.selectedGenre?.shortName ?: "",
                selectedGenreIndex = state.currentSelectedGenreIndex,
                onGenreSelected = { selectedGenre, index ->
                    setAction(OriginalsAction.GenreChanged(selectedGenre, index))
                },
                onDismiss = {
                    setAction(OriginalsAction.GenreDialogDismissed)
                },
                autoFocusOnScreen = isPhone
            )
        }

    }
}

/**
 * Returns how many grid columns an item covers; phones use a single column, so every item there
 * spans one.
 */
private fun buildGridItemSpanForOriginals(
    deviceType: DeviceTypeInfo,
    key: Int,
    itemCount: Int
): Int {
    return when (deviceType) {
        DeviceTypeInfo.PHONE -> {
            ALL_SPANS_OCCUPIED_PHONE
        }
        // On tablets the first item, and the last one when it would be left alone in its row, fill the whole row
        else ->
            if (key == 0 || (key == itemCount-1 && itemCount % 2 == 0)) {
                ALL_SPANS_OCCUPIED_TABLET
            } else {
                HALF_SPANS_OCCUPIED_TABLET
            }
    }
}

/**
 * Must stay in step with buildGridItemSpanForOriginals, whose full-row span values equal the
 * column counts returned here.
 */
@Composable
private fun Configuration.buildOriginalsNumberOfColumns(): Int {
    val deviceType = this.getDeviceType()
    return when (deviceType) {
        DeviceTypeInfo.PHONE -> {
            PHONE_NUMBER_OF_COLUMNS
        }
        else -> TABLET_NUMBER_OF_COLUMNS
    }
}

private fun LazyGridScope.loadingFooterForOriginals(
    numberOfColumns: Int,
    movies: LazyPagingItems<CollectionItem>
) {
    // One cell per column, so the footer takes a whole row on both phones and tablets; each cell
    // fades with the append load state.
    for (i in 0 until numberOfColumns) {
        item {
            AnimatedVisibility(
                visible = movies.loadState.append == LoadState.Loading,
                enter = fadeIn(),
                exit = fadeOut()
            ) {

            }
        }

    }
}
