/*
 * Defines four loading placeholders for Coil's SubcomposeAsyncImage loading slot. Each fills the
 * available width and takes its height from a fixed aspect ratio while the image loads.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

/**
 * 16 / 6f is float division, about 2.67, so a 360dp-wide slot gets a 135dp-tall skeleton.
 */
private val lambda1: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    EpixSkeleton(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16 / 6f)
            .clip(RoundedCornerShape(8.dp))
    )
}

/**
 * Wider than 2:1, so 360dp wide gives about 167dp tall.
 */
private val lambda2: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    EpixSkeleton(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(2.15f)
            .clip(RoundedCornerShape(8.dp))
    )
}

/**
 * A 4:3 box, so 360dp wide gives 270dp tall.
 */
private val lambda3: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    EpixSkeleton(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(4 / 3f)
            .clip(RoundedCornerShape(8.dp))
    )
}

/**
 * Nearly square and, unlike the other three, not clipped, so its corners stay sharp.
 */
private val lambda4: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    EpixSkeleton(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1.1f)
    )
}
