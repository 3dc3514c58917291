/*
 * Holds two reusable composable lambdas that draw the universal collection and item skeletons.
 * They take the AnimatedVisibilityScope as an ordinary parameter rather than as a receiver.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$TopTenCollectionKt` {

    internal val `lambda$_112503950`: @Composable ((AnimatedVisibilityScope)  -> Unit) =
        { UniversalCollectionSkeleton() }

    internal val `lambda$_483460320`: @Composable ((AnimatedVisibilityScope)  -> Unit) =
        { UniversalItemSkeleton() }
}
