/*
 * Draws a loading placeholder shaped like the Movie tile. It uses the same padding, a full-width
 * 16:12 block where the image goes, the same spacer, and a narrower bar in place of the title.
 * Because the sizes match, the layout does not shift when real tiles replace the skeletons.
 */
package com.norrivan.presentation.movies.components

import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer4dp

@Composable
fun MovieSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(dimensionResource(R.dimen.movie_collection_item_padding)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // As in Movie, maxWidth comes from the parent's constraints and sets the block width, and
        // the aspect ratio gives its height.
        BoxWithConstraints {
            EpixSkeleton(
                modifier = Modifier
                    .width(maxWidth)
                    .aspectRatio(16f / 12f)
            )
        }
        VerticalSpacer4dp()
        // A second BoxWithConstraints reads the available width again. The bar takes 60% of it, so
        // a 150dp column gives a 90dp bar. Its height is at least the title height.
        BoxWithConstraints {
            EpixSkeleton(
                modifier = Modifier
                    .width(maxWidth * .6f)
                    .defaultMinSize(minHeight = dimensionResource(R.dimen.movies_title_height))
            )
        }
    }
}

@Preview
@Composable
private fun MoviesSkeletonPreview() {
    MovieSkeleton()
}
