package com.norrivan.presentation.originals.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// Shared grid item content used by the originals loading skeleton
internal object OriginalsSkeletonSingletons {

  /**
   * One shared instance of the per-index skeleton grid content.
   */
  internal val lambda1: @Composable LazyGridItemScope.(Int) -> Unit = OriginalsSkeletonLambda1
}
