/*
 * Pads content by the current system-bar inset heights plus caller-given offsets, either as
 * Modifier extensions or as a PaddingValues object. Each helper reads WindowInsets during
 * composition, turns them into PaddingValues and adds the offset to the top or bottom edge. Top
 * offsets default to a dimension resource and bottom offsets to zero. Because insets and
 * dimensionResource are read in composition, each one must be called from a composable.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.norrivan.presentation.R

/**
 * Only the bottom edge is padded, so start and end insets stay for the caller to handle.
 */
@Composable
fun Modifier.navigationBarsPadding(
    additionalBottom: Dp = 0.dp
): Modifier = this.padding(
    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            + additionalBottom
)

@Composable
fun Modifier.statusBarPadding(
    additionalTop: Dp = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)
): Modifier = this.padding(
    top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
            + additionalTop
)
/**
 * Top uses status-bar insets and bottom uses navigation-bar insets, read separately, unlike
 * systemBarsPaddingValues, which reads the combined systemBars insets.
 */
@Composable
fun Modifier.systemBarsPadding(
    additionalTop: Dp = dimensionResource(R.dimen.general_fragment_top_padding_top_bar),
    additionalBottom: Dp = 0.dp
): Modifier = this.padding(
    top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
            + additionalTop,
    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            + additionalBottom
)


/**
 * Start and end get only the given offsets and no inset. For example, a 24 dp status bar and a 16
 * dp resource value give a 40 dp top.
 */
@Composable
fun systemBarsPaddingValues(
    additionalTop: Dp = dimensionResource(R.dimen.general_fragment_top_padding_top_bar),
    additionalBottom: Dp = 0.dp,
    additionalStart: Dp = 0.dp,
    additionalEnd: Dp = 0.dp
): PaddingValues {
    // systemBars is the union of the status, navigation and caption bars, so its top and bottom
    // can be larger than the single-bar values the Modifier helpers use.
    val systemBars = WindowInsets.systemBars.asPaddingValues()

    return PaddingValues(
        start = additionalStart,
        top = systemBars.calculateTopPadding() + additionalTop,
        end = additionalEnd,
        bottom = systemBars.calculateBottomPadding() + additionalBottom
    )
}
