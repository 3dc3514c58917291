/*
 * Holds one lazy-list item that adds a 24dp vertical gap, stored once on an object and reused on
 * every use.
 */
package com.norrivan.presentation.details.series.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.norrivan.presentationcommon.components.VerticalSpacer24dp

public object `ComposableSingletons$SeriesDetailsScreenContentKt` {
  internal val `lambda$1123490758`: @Composable LazyItemScope.() -> Unit = {
    VerticalSpacer24dp()
  }
}
