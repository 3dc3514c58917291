package com.norrivan.presentation.liveTv.components

import androidx.compose.runtime.Composable

// Preview content for the loading skeleton.
internal object ComposableSingletonsLiveTvSkeleton {
  /**
   * Shows the loading placeholder, with no state or action handler.
   */
  val preview: @Composable () -> Unit = {
    LiveTvSkeleton()
  }
}
