/*
 * Animates the pager straight to the given page, without wrapping.
 */
package com.norrivan.presentation.home.components.collections

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun scrollToIndicatedPage(
    horizontalPagerState: PagerState,
    index: Int
) {
    horizontalPagerState.animateScrollToPage(index)
}
