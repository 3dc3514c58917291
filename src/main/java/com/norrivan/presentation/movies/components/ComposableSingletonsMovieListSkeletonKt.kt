/*
 * Keeps two reusable composable lambdas: one fills a lazy grid cell with a MovieSkeleton, and one
 * renders MovieListSkeleton with the argument 2.
 */
package com.norrivan.presentation.movies.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Suppress("unused")
object `ComposableSingletons$MovieListSkeletonKt` {
  @JvmField
  var lambda_1: @Composable LazyGridItemScope.(Int) -> Unit = { _ ->
    MovieSkeleton()
  }

  @JvmField
  var lambda_2: @Composable () -> Unit = {
    MovieListSkeleton(
      2,
    )
  }

  internal fun getLambda_1(): @Composable LazyGridItemScope.(Int) -> Unit = lambda_1

  internal fun getLambda_2(): @Composable () -> Unit = lambda_2
}
