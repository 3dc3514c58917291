/*
 * Holds two composable lambdas as shared instances. The first places a VerticalSpacer12dp as a
 * lazy grid item. The second shows a MovieSkeleton within an AnimatedVisibilityScope.
 */
package com.norrivan.presentation.movies.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.norrivan.presentationcommon.components.VerticalSpacer12dp

@Suppress("unused")
object `ComposableSingletons$MoviesScreenContentKt` {
  @JvmField
  var lambda_1: @Composable LazyGridItemScope.() -> Unit = {
    VerticalSpacer12dp()
  }

  @JvmField
  var lambda_2: @Composable AnimatedVisibilityScope.() -> Unit = {
    MovieSkeleton()
  }

  internal fun getLambda_1(): @Composable LazyGridItemScope.() -> Unit = lambda_1

  internal fun getLambda_2(): @Composable AnimatedVisibilityScope.() -> Unit = lambda_2
}
