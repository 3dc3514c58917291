/*
 * Fills a lazy grid that has a fixed number of columns with MovieSkeleton placeholders, enough for
 * six full rows.
 */
package com.norrivan.presentation.movies.components

import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.norrivan.presentation.components.FormFactorsPreviews
import com.norrivan.presentation.components.theme.EpixTheme

@Composable
fun MovieListSkeleton(columnCount: Int, modifier: Modifier = Modifier) {
    // The content lambda is remembered with columnCount as its key, so the grid gets a new lambda
    // only when the count changes. With 3 columns it emits 18 placeholders in six rows.
    LazyVerticalGrid(
        modifier = modifier,
        columns = GridCells.Fixed(columnCount),
        content = remember<LazyGridScope.() -> Unit>(columnCount) {
            {
                items(columnCount * 6) {
                    MovieSkeleton()
                }
            }
        }
    )
}

@FormFactorsPreviews
@Composable
private fun MovieListSkeletonPreview() {
    EpixTheme {
        MovieListSkeleton(columnCount = 3)
    }
}
