package com.norrivan.presentation.liveTv.components

import androidx.compose.runtime.Composable

// Preview content for a single skeleton item.
internal object ComposableSingletonsLiveTvSkeletonItem {
  /**
   * Takes no arguments, so this preview needs no sample data.
   */
  val preview: @Composable () -> Unit = {
    LiveTvSkeletonItem()
  }
}
