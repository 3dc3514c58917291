/*
 * Keeps one composable lambda that draws the back-arrow drawable as an icon tinted with accent5.
 */
package com.norrivan.presentation.settings.profile

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent5

internal object `ComposableSingletons$ProfileScreenKt` {
  /**
   * The lambda is built once with the object, so every caller reuses the same instance.
   */
  internal val lambda_1: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.ic_back_arrow),
      contentDescription = "back arrow",
      tint = accent5
    )
  }
}
