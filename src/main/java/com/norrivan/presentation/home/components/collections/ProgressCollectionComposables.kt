/*
 * Holds two skeleton lambdas shaped as AnimatedVisibility content, so either can fill an animated
 * slot directly.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.norrivan.presentation.home.components.ProgressCollectionSkeleton
import com.norrivan.presentation.home.components.ProgressItemSkeleton

/**
 * Placeholder for the whole progress collection.
 */
private val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
    ProgressCollectionSkeleton()
}

/**
 * Placeholder for one progress item.
 */
private val lambda2: @Composable AnimatedVisibilityScope.() -> Unit = {
    ProgressItemSkeleton()
}
