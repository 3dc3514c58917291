package com.norrivan.presentation.choosePlan.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Held as a value so it can be passed straight to a grid item as its content.
 */
val ChoosePlanHeaderItem: @Composable LazyGridItemScope.() -> Unit = {
    ChoosePlanHeader()
}
