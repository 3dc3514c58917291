/*
 * Renders a remote poster at a fixed width and aspect ratio with rounded corners, using Coil to
 * load the image. While the request is pending, a skeleton of the same size stands in. The caller
 * learns of a failed load through onPosterMissing.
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

@Composable
fun PosterImage(
    url: String,
    width: Dp,
    onPosterMissing: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    aspectRatio: Float = 16f / 9f
) {
    val context = LocalContext.current
    // Setting the width and aspect ratio on the modifier fixes the box before the image arrives:
    // width 160.dp at 16/9 gives a height of 90.dp, so layout does not shift after loading.
    SubcomposeAsyncImage(
        model = ImageRequest.Builder(context)
            .data(url)
            .crossfade(true)
            .build(),
        contentDescription = contentDescription,
        modifier = modifier
            .width(width)
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(dimensionResource(R.dimen.default_rounded_corner_size))),
        loading = {
            MediaImageSkeleton(width, aspectRatio = aspectRatio)
        },
        onError = {
            // Only report a missing poster when there is nothing to show
            if (it.painter == null) {
                // Runs inside the error slot, so it fires again if this state is recomposed; the
                // callback should tolerate repeat calls.
                onPosterMissing()
            }
        },
        contentScale = ContentScale.Crop
    )
}
