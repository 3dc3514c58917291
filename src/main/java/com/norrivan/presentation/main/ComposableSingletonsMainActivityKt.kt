/*
 * Holds two composable lambdas: one shows MainScreen, and the other wraps that lambda in EpixTheme
 * so the screen renders themed.
 */
package com.norrivan.presentation.main

import androidx.compose.runtime.Composable
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.main.components.MainScreen

internal object ComposableSingletonsMainActivityKt {
  val lambda1: @Composable () -> Unit = {
    MainScreen()
  }
  val lambda2: @Composable () -> Unit = {
    EpixTheme {
      lambda1()
    }
  }
}
