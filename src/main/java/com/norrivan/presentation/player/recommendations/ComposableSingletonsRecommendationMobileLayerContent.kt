/*
 * Holds one shared RowScope composable that draws the watch-credits button label, styled like the
 * landscape and portrait labels except that its colour is accent5 instead of accent2.
 */
package com.norrivan.presentation.player.recommendations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt

internal object ComposableSingletonsRecommendationMobileLayerContent {
  @JvmField
  val lambda_1: @Composable() RowScope.() -> Unit = {
    Text(
      text = stringResource(R.string.watch_credits_button_text),
      color = accent5,
      fontSize = 18.sp,
      fontWeight = FontWeight.Medium,
      fontFamily = clanOt,
      lineHeight = 24.sp
    )
  }
}
