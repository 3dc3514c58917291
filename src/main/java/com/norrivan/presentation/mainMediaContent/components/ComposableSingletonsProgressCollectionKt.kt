/*
 * Holds two composable lambdas that run inside an AnimatedVisibilityScope and draw the progress
 * collection and progress item skeletons. Each is built once and reused.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$ProgressCollectionKt` {

    internal val `lambda$1366370768`: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        ProgressCollectionSkeleton()
    }

    internal val `lambda$_1251163303`: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        ProgressItemSkeleton()
    }
}
