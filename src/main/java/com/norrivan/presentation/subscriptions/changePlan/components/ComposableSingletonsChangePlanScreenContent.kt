/*
 * Holds one LazyGridItemScope composable lambda that draws only ChangePlanScreenTitleHeader, so a
 * lazy grid can reuse it as a fixed item body.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsChangePlanScreenContent {
    @JvmField
    @Suppress("ktlint:standard:backing-property-naming")
    var `lambda-1`: @Composable LazyGridItemScope.() -> Unit =
        @Composable {
            ChangePlanScreenTitleHeader()
        }
}
