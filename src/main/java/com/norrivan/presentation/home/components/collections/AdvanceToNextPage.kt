package com.norrivan.presentation.home.components.collections

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

@OptIn(ExperimentalFoundationApi::class)
internal suspend fun CoroutineScope.advanceToNextPage(
    horizontalPagerState: PagerState,
    index: Int,
    collectionItemsSizeState: MutableIntState
) {
    val collectionItemsSize = collectionItemsSizeState.intValue
    // Wraps around to the first page after the last one
    val next = (index + 1) % collectionItemsSize
    horizontalPagerState.animateScrollToPage(next)
    // The scope only serves this single slide, so it is cancelled once the scroll is done
    this@advanceToNextPage.cancel()
}
