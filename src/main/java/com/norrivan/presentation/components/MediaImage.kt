/*
 * Shows a remote image loaded by Coil, at a fixed width with a height set by the aspect ratio,
 * cropped to fill and clipped to rounded corners. While the request loads, a skeleton with the
 * same width and ratio fills the slot, so the layout keeps its size when the image arrives.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp

import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest

import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

@Composable
fun MediaImage(
    url: String, width: Dp, modifier: Modifier = Modifier, contentDescription: String? = null, aspectRatio: Float = 16 / 9f,
) {
    val context = LocalContext.current
    // Crossfade fades the loaded image in over the loading slot instead of swapping it in at once.
    val request = ImageRequest.Builder(context)
        .data(url)
        .crossfade(true)
        .build()

    SubcomposeAsyncImage(
        model = request,
        contentDescription = contentDescription,
        loading = {
            MediaImageSkeleton(width, aspectRatio = aspectRatio)
        },
        modifier = modifier
            .width(width)
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(dimensionResource(R.dimen.default_rounded_corner_size))),
        contentScale = ContentScale.Crop
    )
}

/**
 * Placeholder sized by the same width and ratio rules as MediaImage, so both take the same space.
 */
@Composable
fun MediaImageSkeleton(
    width: Dp, modifier: Modifier = Modifier, aspectRatio: Float = 16 / 9f,
) {
    EpixSkeleton(
        modifier = modifier
            .width(width)
            .aspectRatio(aspectRatio)
    )
}
