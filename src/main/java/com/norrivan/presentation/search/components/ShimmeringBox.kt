/*
 * Wraps EpixSkeleton as a placeholder box for the search screen, optionally fixing its shape.
 */
package com.norrivan.presentation.search.components

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

/**
 * Shimmering placeholder of the search skeleton. With an [aspectRatio] the height follows from the
 * width the modifier gives, e.g. 2 / 3f for a poster cell.
 */
@Composable
fun ShimmeringBox(
    modifier: Modifier = Modifier,
    aspectRatio: Float? = null,
) {
    // A null ratio leaves the modifier untouched, so the caller must size the box; otherwise
    // aspectRatio is added after the caller's own modifiers.
    EpixSkeleton(
        modifier = if (aspectRatio != null) modifier.aspectRatio(aspectRatio) else modifier,
    )
}
