/*
 * Animates the pager to the page chosen by an indicator and suspends until the scroll ends.
 */
package com.norrivan.presentation.mainMediaContent.components

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToIndicatorPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
