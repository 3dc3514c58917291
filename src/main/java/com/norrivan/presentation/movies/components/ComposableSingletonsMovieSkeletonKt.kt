/*
 * Supplies two composable lambdas that run inside a BoxWithConstraintsScope and size their
 * placeholders from its maxWidth. One draws an image skeleton spanning the full width at a fixed
 * aspect ratio. The other draws a 24 dp tall EpixSkeleton bar.
 */
package com.norrivan.presentation.movies.components

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.components.MediaImageSkeleton
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton

@Suppress("unused")
object `ComposableSingletons$MovieSkeletonKt` {
  @JvmField
  var lambda_1: @Composable BoxWithConstraintsScope.() -> Unit = {
    MediaImageSkeleton(
      width = maxWidth,
      aspectRatio = 1.3333334f,
    )
  }

  @JvmField
  var lambda_2: @Composable BoxWithConstraintsScope.() -> Unit = {
    EpixSkeleton(
      modifier = Modifier
        .height(height = 24.dp)
        .width(width = maxWidth / 2),
    )
  }

  /**
   * Returns whatever lambda_1 holds at call time, because the field is a public mutable var.
   */
  internal fun getLambda_1(): @Composable BoxWithConstraintsScope.() -> Unit = lambda_1

  internal fun getLambda_2(): @Composable BoxWithConstraintsScope.() -> Unit = lambda_2
}
