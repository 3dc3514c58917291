/*
 * Keeps two skeleton lambdas typed as AnimatedVisibility content, so either can be passed wherever
 * an animated block is expected.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.norrivan.presentation.home.components.FocusCollectionItemSkeleton
import com.norrivan.presentation.home.components.FocusCollectionSkeleton

/**
 * Placeholder for the whole collection.
 */
private val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
    FocusCollectionSkeleton()
}

/**
 * Placeholder for a single item.
 */
private val lambda2: @Composable AnimatedVisibilityScope.() -> Unit = {
    FocusCollectionItemSkeleton()
}
