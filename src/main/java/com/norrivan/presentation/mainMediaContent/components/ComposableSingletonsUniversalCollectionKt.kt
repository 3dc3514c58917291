/*
 * Holds two reusable composable lambdas that draw the same universal collection and item skeletons
 * as the top-ten holder. Here the AnimatedVisibilityScope is the receiver.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$UniversalCollectionKt` {

    internal val `lambda$779597418`: @Composable (AnimatedVisibilityScope.() -> Unit) =
        { UniversalCollectionSkeleton() }

    internal val `lambda$121529240`: @Composable (AnimatedVisibilityScope.() -> Unit) =
        { UniversalItemSkeleton() }
}
