/*
 * Content for an AnimatedVisibility block that shows a single OriginalsItemSkeleton placeholder
 * while visible.
 */
package com.norrivan.presentation.originals.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal val OriginalsScreenContentLambda2: @Composable AnimatedVisibilityScope.() -> Unit = {
    OriginalsItemSkeleton()
}
