/*
 * Collects the two originals-screen content lambdas in one object. Callers of lambda1 and lambda2
 * always get the same instances held by the top-level vals, so no new lambdas are created at each
 * composition.
 */
package com.norrivan.presentation.originals.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// Shared composable content used by the originals screen
internal object OriginalsScreenContentSingletons {

  internal val lambda1: @Composable LazyGridItemScope.() -> Unit = OriginalsScreenContentLambda1

  internal val lambda2: @Composable AnimatedVisibilityScope.() -> Unit = OriginalsScreenContentLambda2
}
