/*
 * Holds one composable lambda that shows NoInternetScreen with downloads present and a navigation
 * callback that does nothing.
 */
package com.norrivan.presentation.noInternet

import androidx.compose.runtime.Composable

internal object ComposableSingletonsNoInternetScreen {
  val lambda515801092: @Composable () -> Unit = {
    NoInternetScreen(
      hasDownloads = true,
      navigateToMyList = {}
    )
  }
}
