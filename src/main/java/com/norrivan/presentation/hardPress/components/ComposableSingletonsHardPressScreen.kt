/*
 * Supplies one shared composable lambda for the loading slot of a Coil SubcomposeAsyncImage, which
 * shows an EpixSkeleton while the image loads. The object holds a single instance, so every screen
 * that passes this property reuses the same lambda.
 */
package com.norrivan.presentation.hardPress.components

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

// ============ Composable Singletons ============

internal object ComposableSingletonsHardPressScreenKt {
    /**
     * Its receiver and parameter match the loading-slot signature. The skeleton takes its size
     * from the hard-press image dimension resources and uses 8dp rounded corners.
     */
    public val loadingSkeleton: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        EpixSkeleton(
            modifier = Modifier.size(
                width = dimensionResource(id = R.dimen.hard_press_image_width),
                height = dimensionResource(id = R.dimen.hard_press_image_height),
            ),
            shape = RoundedCornerShape(
                size = 8.dp,
            ),
        )
    }
}
