/*
 * Shows a center-aligned message in the accent3 color across the full padded area, fading it in
 * when visible becomes true and out when it becomes false. A preview renders it inside EpixTheme
 * with placeholder text.
 */
package com.norrivan.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent3

@ExperimentalAnimationApi
@Composable
fun EmptyState(visible: Boolean, text: String, modifier: Modifier = Modifier) {
  // The caller's modifier comes first, so the padding and full-size fill are chained after
  // whatever the caller set.
  AnimatedVisibility(
    visible = visible,
    modifier = modifier
      .padding(dimensionResource(R.dimen.media_items_empty_state_margins))
      .fillMaxWidth()
      .fillMaxHeight(),
    enter = fadeIn(),
    exit = fadeOut()
  ) {
    // The explicit color and lineHeight take precedence over the matching values in the h5 style.
    Text(
      text = text,
      modifier = Modifier.wrapContentHeight().wrapContentWidth(),
      color = accent3,
      textAlign = TextAlign.Center,
      lineHeight = 34.sp,
      style = MaterialTheme.typography.h5
    )
  }
}

@ExperimentalAnimationApi
@Preview(showBackground = true)
@Composable
fun EmptyStatePreview() {
  EpixTheme {
    // Passing visible = true makes the preview show the message rather than an empty area.
    EmptyState(visible = true, text = "TEXT")
  }
}
