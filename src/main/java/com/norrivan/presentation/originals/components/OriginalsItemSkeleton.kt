/*
 * Draws the loading placeholder for an originals entry, with the same 16:6 image ratio and
 * bottom-left padding as OriginalsItem, so replacing it with real content keeps the same
 * footprint. The box draws, in order, an image skeleton at full width, a fixed-size bar where the
 * title goes and a black divider along the bottom edge.
 */
package com.norrivan.presentation.originals.components

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import com.norrivan.presentation.R
import com.norrivan.presentation.components.MediaImageSkeleton
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.skeletonLightBackground

@Composable
fun OriginalsItemSkeleton(
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier) {
        // The height comes from maxWidth and the 16:6 ratio, matching the real item's image.
        MediaImageSkeleton(width = maxWidth, aspectRatio = 16 / 6F)

        EpixSkeleton(
            modifier = Modifier.let {
                // Padding comes before size, so the bar keeps its fixed width and height and the
                // padding only moves it away from the bottom-start corner.
                it.align(Alignment.BottomStart).padding(
                    start = dimensionResource(id = R.dimen.originals_skeleton_padding_horizontal),
                    end = dimensionResource(id = R.dimen.originals_skeleton_padding_horizontal),
                    bottom = dimensionResource(id = R.dimen.originals_skeleton_padding_bottom)
                ).size(
                    width = dimensionResource(id = R.dimen.originals_skeleton_text_width),
                    height = dimensionResource(id = R.dimen.originals_skeleton_text_height)
                )
            },
            color = skeletonLightBackground
        )
        // Drawn last, this divider lies over the lower edge of the image skeleton and spans the
        // full width.
        HorizontalDivider(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth(),
            color = Color.Black
        )
    }
}
