/*
 * Lazy-grid item content that ignores its Int index and draws one OriginalsItemSkeleton, so every
 * skeleton cell looks the same.
 */
package com.norrivan.presentation.originals.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal val OriginalsSkeletonLambda1: @Composable LazyGridItemScope.(Int) -> Unit = {
    OriginalsItemSkeleton()
}
