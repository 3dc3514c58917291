/*
 * Shows a header image at a fixed aspect ratio, with a gradient overlay that fades the image's
 * lower part into the screen background. While loading and on error, the image shows a skeleton
 * sized to the same aspect ratio. The component's height therefore stays the same whether the
 * image is pending, loaded or failed. The gradient box comes after the image in the same Box, so
 * it is drawn on top of it.
 */
package com.norrivan.presentation.details.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import coil.compose.SubcomposeAsyncImage
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.background3

@Composable
internal fun DetailsImage(
    imageSource: String,
    aspectRatio: Float,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        // Width fills the parent and height is derived from it: for example, 360dp of width with a
        // ratio of 16/9 gives 202.5dp of height.
        SubcomposeAsyncImage(
            model = imageSource,
            contentDescription = null,
            loading = {
                EpixSkeleton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(aspectRatio)
                )
            },
            error = {
                EpixSkeleton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(aspectRatio)
                )
            },
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
        )

        // This box is pinned to the bottom-start corner and runs from transparent at its top to
        // background3 at its bottom, so the image's lower edge blends into the background.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(aspectRatio)
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .fillMaxHeight(0.4f)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            background3
                        )
                    )
                )
        )
    }
}
