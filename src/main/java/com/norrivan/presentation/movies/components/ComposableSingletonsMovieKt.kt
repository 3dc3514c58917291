/*
 * Holds a shared composable lambda that renders Movie with fixed sample text arguments and an
 * empty callback.
 */
package com.norrivan.presentation.movies.components

import androidx.compose.runtime.Composable

@Suppress("unused")
object `ComposableSingletons$MovieKt` {
  @JvmField
  var lambda_1: @Composable () -> Unit = {
    Movie(
      "id",
      "image",
      "No Time To Die",
      {},
    )
  }

  internal fun getLambda_1(): @Composable () -> Unit = lambda_1
}
