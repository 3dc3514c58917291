/*
 * Keeps two skeleton lambdas typed as AnimatedVisibility content, so either can be handed straight
 * to an animated slot.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.norrivan.presentation.home.components.UniversalCollectionSkeleton
import com.norrivan.presentation.home.components.UniversalItemSkeleton

/**
 * Placeholder for the whole universal collection.
 */
private val lambda1: @Composable AnimatedVisibilityScope.() -> Unit = {
    UniversalCollectionSkeleton()
}

/**
 * Placeholder for one item.
 */
private val lambda2: @Composable AnimatedVisibilityScope.() -> Unit = {
    UniversalItemSkeleton()
}
