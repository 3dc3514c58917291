/*
 * Renders the movies screen: a skeleton grid while paged data is absent or refreshing, a paged
 * grid of movie tiles with a loading footer, and a genre dialog when the state asks for one. The
 * column count is chosen once per composition from the device type, and the same count sizes the
 * skeleton columns and the number of footer cells. Taps, genre changes and dialog dismissal do not
 * change anything here; each is sent to the caller as a MoviesContract action through setAction.
 */
package com.norrivan.presentation.movies.components

import android.content.res.Configuration

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems

import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.genres.components.GenresDialog
import com.norrivan.presentation.movies.MoviesContract

import kotlinx.collections.immutable.toImmutableList

@Composable
fun MoviesScreenContent(
    state: MoviesContract.MoviesState,
    setAction: (MoviesContract.MoviesAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    val spanCount = buildMoviesSpanCount(configuration)
    // A null state.movies leaves movies null, which keeps the skeleton visible while the grid
    // below holds only its bottom spacer.
    val movies = state.movies?.collectAsLazyPagingItems()
    val isPhone = getDeviceType(configuration).isPhone

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // Shown while the refresh is loading, while there is no paging data, or while prepend
        // equals NotLoading with endOfPaginationReached false. LoadState.NotLoading compares by
        // that flag, so prepend is matched by value.
        AnimatedVisibility(
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.movies_collection_top_padding),
                bottom = dimensionResource(R.dimen.movies_collection_bottom_padding),
            ),
            visible = movies?.loadState?.refresh == LoadState.Loading || movies == null ||
                movies.loadState.prepend == LoadState.NotLoading(endOfPaginationReached = false),
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            MovieListSkeleton(
                columnCount = spanCount,
            )
        }

        // Hidden only while the refresh is loading. Both layers sit in the same Box, so whenever
        // both conditions hold, for example with data present and the prepend end not yet reached,
        // the grid is drawn over the skeleton.
        AnimatedVisibility(
            visible = movies?.loadState?.refresh != LoadState.Loading,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(count = spanCount),
                contentPadding = PaddingValues(
                    top = dimensionResource(R.dimen.movies_collection_top_padding),
                    bottom = dimensionResource(R.dimen.movies_collection_bottom_padding),
                )
            ) {
                // Runs only when paging data exists, and then emits the movie cells and footer
                // before the spacer item below.
                movies?.run {
                    items(
                        count = this.itemCount,
                    ) { index ->
                        movies[index]?.let {
                            Movie(
                                id = it.id,
                                image = it.mobileImage,
                                title = it.title,
                                onClick = { id ->
                                    setAction(
                                        MoviesContract.MoviesAction.MovieClicked(
                                            movieId = id,
                                            position = index,
                                        )
                                    )
                                },
                            )
                        }
                    }

                    loadingMoviesFooter(
                        spanCount = spanCount,
                        movies = movies,
                    )
                }

                item {
                    // Adds bottom padding to the list.
                    Spacer(
                        modifier = Modifier.height(dimensionResource(R.dimen.core_padding))
                    )
                }
            }
        }

        // The dialog is not hidden here on dismiss; it goes away only when the state clears
        // displayGenresDialog after GenreDialogDismissed.
        if (state.displayGenresDialog) {
            GenresDialog(
                genres = state.genres.toImmutableList(),
                sortFilterTitle = state.selectedGenre?.shortName ?: "",
                sortFilterPosition = state.selectedGenreIndex,
                onSortFilterChanged = { genre, position ->
                    setAction(
                        MoviesContract.MoviesAction.GenreChanged(
                            genre = genre,
                            position = position,
                        )
                    )
                },
                onDismiss = {
                    setAction(MoviesContract.MoviesAction.GenreDialogDismissed)
                },
                isPhone = isPhone,
            )
        }
    }
}

/**
 * Adds one grid item per column so the footer fills a whole row. With 4 columns there are 4 items,
 * and each fades in its own spinner while append is Loading. The items stay in the grid while
 * hidden.
 */
private fun LazyGridScope.loadingMoviesFooter(
    spanCount: Int,
    movies: LazyPagingItems<MovieCollectionItem>,
) {
    repeat(spanCount) {
        item {
            AnimatedVisibility(
                visible = movies.loadState.append is LoadState.Loading,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = dimensionResource(R.dimen.core_padding),
                        ),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}

/**
 * Maps the device type to a column count: phones get 2, portrait tablets 3, and every other type
 * 4.
 */
@Composable
private fun buildMoviesSpanCount(configuration: Configuration) =
    when (getDeviceType(configuration)) {
        DeviceTypeInfo.PHONE -> PHONE_SPAN_COUNT
        DeviceTypeInfo.TABLET_PORTRAIT -> TABLET_PORTRAIT_SPAN_COUNT
        else -> TABLET_LANDSCAPE_SPAN_COUNT
    }

/**
 * The column counts used by buildMoviesSpanCount.
 */
private const val PHONE_SPAN_COUNT = 2
private const val TABLET_PORTRAIT_SPAN_COUNT = 3
private const val TABLET_LANDSCAPE_SPAN_COUNT = 4
