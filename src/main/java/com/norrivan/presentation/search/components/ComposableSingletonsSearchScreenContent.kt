/*
 * Defines the loading placeholders for the search results grid as composable lambdas that run
 * inside lazy grid items. One is a short bar standing in for the results title. The other is a
 * poster-shaped block for each result, with a width from the search_item_width dimension and a
 * height of 1.5 times that width, since the aspect ratio is about two thirds. Both draw through
 * EpixSkeleton.
 */
package com.norrivan.presentation.search.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

// Placeholder for the results title while the search is loading
internal val searchTitleSkeleton: @Composable LazyGridItemScope.() -> Unit = {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        // The height is the titleLarge line height's number taken as dp, less 4dp, so a line
        // height of 28 gives a 24dp bar, a little shorter than one title line.
        EpixSkeleton(
            modifier = Modifier
                .width(100.dp)
                .height(MaterialTheme.typography.titleLarge.lineHeight.value.dp - 4.dp)
        )
    }
}

// Placeholder for a single poster in the results grid
internal val searchItemSkeleton: @Composable LazyGridItemScope.(`it`: Int) -> Unit = {
        EpixSkeleton(
            modifier = Modifier
                .width(dimensionResource(R.dimen.search_item_width))
                .aspectRatio(0.6666667f)
        )
}
