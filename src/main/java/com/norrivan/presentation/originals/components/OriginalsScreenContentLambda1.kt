/*
 * Lazy-grid item content that holds only VerticalSpacer12dp, so it works as a spacer cell; being a
 * top-level val, the same lambda instance is reused.
 */
package com.norrivan.presentation.originals.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.norrivan.presentationcommon.components.VerticalSpacer12dp

internal val OriginalsScreenContentLambda1: @Composable LazyGridItemScope.() -> Unit = {
    VerticalSpacer12dp()
}
